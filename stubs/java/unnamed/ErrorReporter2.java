// Stand-in for the AMap SDK's error reporter. Its upload server can't be had, so errors go to the log.
package unnamed;

import android.util.Log;

public abstract class ErrorReporter2 {
    private static final String TAG = "ErrorReporter2";

    public static void report(ReportConfig config, String info, String className, String methodName) {
        Log.w(TAG, className + "." + methodName + ": " + info);
    }

    public static void logException(Throwable throwable, String className, String methodName) {
        Log.w(TAG, className + "." + methodName, throwable);
    }
}
