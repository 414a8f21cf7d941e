/*
 * Writes one value into a named SharedPreferences file, picking the typed setter from the simple
 * name of the value's runtime class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferencesUtils {
    public static void saveToPreferences(Context context, String sharedPreferencesName, String key, Object object) {
        // The object must be non-null, since its class is read before any check.
        String simpleName = object.getClass().getSimpleName();
        SharedPreferences.Editor edit = context.getSharedPreferences(sharedPreferencesName, 0).edit();
        if ("String".equals(simpleName)) {
            edit.putString(key, (String) object);
        } else if ("Integer".equals(simpleName)) {
            edit.putInt(key, (Integer) object);
        } else if ("Boolean".equals(simpleName)) {
            edit.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(simpleName)) {
            edit.putFloat(key, (Float) object);
        } else if ("Long".equals(simpleName)) {
            edit.putLong(key, (Long) object);
        }
        // Values of any other type match no branch, yet commit still runs and stores nothing.
        // commit writes synchronously and blocks the caller.
        edit.commit();
    }
}
