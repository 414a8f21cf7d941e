package unnamed;

public abstract class Preconditions {
    public static void checkNotNull(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }
    }

    // The name goes into the message, so the failing argument can be told apart.
    public static void checkNotNull(Object obj, String name) {
        if (obj == null) {
            throw new NullPointerException(name);
        }
    }
}
