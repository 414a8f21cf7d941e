package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed pinyin readings for polyphonic characters, added at start-up: a word maps to the readings
 * of its characters, e.g. "\u85cf" to {"ZANG"}.
 */
public final class PinyinHelper {
    private static final Map<String, String[]> DICT = new HashMap<>();

    private PinyinHelper() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized void addDict(Map dict) {
        DICT.putAll((Map<String, String[]>) dict);
    }
}
