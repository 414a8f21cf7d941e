// Stand-in for kotlin's Intrinsics under its obfuscated name (d, e); hands on to kotlin's.
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class e00 {
    /** checkNotNullExpressionValue. */
    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** checkNotNullParameter. */
    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
