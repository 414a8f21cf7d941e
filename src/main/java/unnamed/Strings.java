package unnamed;

import kotlin.text.StringsKt;

/**
 * Kotlin's string functions in the shape that Kotlin's compiled default-argument calls take:
 * after the arguments comes a mask whose bit i marks argument i (counted after the receiver) as
 * left out, and an unused marker. A left-out ignoreCase is false.
 */
public final class Strings {
    private Strings() {
    }

    public static String replace(String s, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.replace(s, oldValue, newValue, (mask & 4) == 0 && ignoreCase);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.startsWith(s, prefix, (mask & 2) == 0 && ignoreCase);
    }
}
