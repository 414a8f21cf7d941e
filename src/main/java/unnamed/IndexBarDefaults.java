/*
 * Holds two fixed int constants, named for the index bar's selected and normal text colors, which
 * the static initializer sets once.
 */
package unnamed;

public abstract class IndexBarDefaults {
    public static final int default_indexBar_selectedTextColor;
    public static final int default_indexBar_textColor;

    static {
        default_indexBar_selectedTextColor = 2131099782;
        default_indexBar_textColor = 2131099783;
    }
}
