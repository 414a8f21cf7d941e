// Stand-in for the AMap SDK's check helpers: keys bound to apps and saved with their account and host, in memory.
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class CheckUtils {
    public static final Map<String, String> boundKeys = new HashMap<>();
    public static final Map<String, String[]> savedKeys = new HashMap<>();

    public static boolean isAvailable(String host) {
        return !TextUtils.isEmpty(host);
    }

    public static synchronized void bindKey(String appId, String key) {
        boundKeys.put(appId, key);
    }

    public static synchronized void saveKey(String key, String account, String hostName) {
        savedKeys.put(key, new String[] {account, hostName});
    }
}
