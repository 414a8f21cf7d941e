// Stand-in for kotlinx.coroutines' state-flow slot symbols: a pending waiter and a closed slot.
package unnamed;

public abstract class SlotMarker {
    private static final Object PENDING = new Object() {
        @Override
        public String toString() {
            return "PENDING";
        }
    };
    private static final Object CLOSED = new Object() {
        @Override
        public String toString() {
            return "CLOSED";
        }
    };

    public static Object pending() {
        return PENDING;
    }

    public static Object closed() {
        return CLOSED;
    }
}
