/*
 * Holds one default ColorValue, built once from a hex string through ColorValue.FACTORY; the
 * getter returns that same shared instance on every call.
 */
package unnamed;

public abstract class ColorConstants {
    public static final ColorValue DEFAULT_COLOR = ColorValue.FACTORY.fromHex("000000ffff");

    public static final ColorValue getDefaultColor() {
        return DEFAULT_COLOR;
    }
}
