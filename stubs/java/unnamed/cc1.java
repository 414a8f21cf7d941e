// Stand-in for kotlin's Unit under its obfuscated name; a is the one instance.
package unnamed;

public final class cc1 {
    public static final cc1 a = new cc1();

    private cc1() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
