package unnamed;

import kotlin.text.StringsKt;

/**
 * Kotlin's string searches in the default-argument call shape that Strings describes. A left-out
 * startIndex is 0 and a left-out ignoreCase false.
 */
public final class StringQueries {
    private StringQueries() {
    }

    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.contains(s, other, (mask & 2) == 0 && ignoreCase);
    }

    public static int indexOf(CharSequence s, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.indexOf(s, string, (mask & 2) == 0 ? startIndex : 0, (mask & 4) == 0 && ignoreCase);
    }
}
