// Stand-in for the glide util helper MultiClassKey calls; hands on to glide's Util.
package unnamed;

import com.bumptech.glide.util.Util;

public abstract class ObjectUtil {
    public static boolean equalsNullable(Object a, Object b) {
        return Util.bothNullOrEqual(a, b);
    }
}
