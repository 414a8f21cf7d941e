// Stand-in for the AMap SDK's key check: a key is valid when there is one.
package unnamed;

import android.text.TextUtils;

public abstract class KeyUtils {
    public static boolean isValid(String key) {
        return !TextUtils.isEmpty(key);
    }
}
