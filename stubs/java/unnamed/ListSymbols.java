// Stand-in for kotlinx.coroutines' linked-list symbols: CLOSED marks a removed node's next link.
package unnamed;

public abstract class ListSymbols {
    private static final Object CLOSED = new Object() {
        @Override
        public String toString() {
            return "CLOSED";
        }
    };

    public static Object closed() {
        return CLOSED;
    }
}
