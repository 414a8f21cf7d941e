package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The Bluetooth layer's own settings (device abilities, characteristics, service UUIDs, the SOS
 * click count). They belong to the phone, not to an account, so they live in one file apart from
 * PrefsUtil's per-account files.
 */
public final class PrefsStore {
    private static final String FILE = "ble_store";

    private PrefsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        return prefs(context).getStringSet(key, defValue);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        prefs(context).edit().putStringSet(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
