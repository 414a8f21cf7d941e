// Stand-in for kotlin's EmptyCoroutineContext under its obfuscated name; a is the one instance.
package unnamed;

public final class wo implements vg {
    public static final wo a = new wo();

    private wo() {
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
