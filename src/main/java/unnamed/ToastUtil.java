package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. Callers use several names for the same thing, from any thread (network callbacks
 * and executor tasks among them), so each toast is posted to the main thread.
 */
public final class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        // The application context outlives the caller, which may be finishing by the time the
        // toast shows.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MAIN.post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showToastText(Context context, String text) {
        show(context, text);
    }
}
