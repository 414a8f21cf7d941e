/*
 * Two bitmap format preferences with ARGB_8888 as the default; getAll returns a fresh array of
 * both in declaration order.
 */
package unnamed;

public enum BitmapFormat {
    PREFER_ARGB_8888,
    PREFER_RGB_565;
    
    public static final BitmapFormat DEFAULT = PREFER_ARGB_8888;
    
    public static BitmapFormat[] getAll() {
        BitmapFormat[] values = values();
        return new BitmapFormat[]{values[0], values[1]};
    }
}
