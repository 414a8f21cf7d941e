package unnamed;

public abstract class NullCheck {
    // Throws when the given reference is not null.
    public static void requireNull(Object obj) {
        if (obj != null) {
            // Any non-null argument gives a ClassCastException, not a NullPointerException.
            throw new ClassCastException();
        }
    }
}
