package unnamed;

import android.util.Log;

/**
 * The app's log: every call goes to logcat under one tag, or under the caller's tag for debug.
 */
public final class Logger {
    public static final String TAG = "EvdenexIM";

    private Logger() {
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
