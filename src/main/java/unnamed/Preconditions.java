package unnamed;

public abstract class Preconditions {
    public static void checkNotNull(Object obj) {
        throw new IllegalArgumentException();
    }
}
