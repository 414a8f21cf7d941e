package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.network.NetWorkerService;

/**
 * Runs when the app comes back to the foreground. The caller has already reconnected the
 * Bluetooth devices; this brings back the intercom link, which runs only for a signed-in account.
 */
public final class AppForegroundHandler {
    private static final AppForegroundHandler INSTANCE = new AppForegroundHandler();

    private AppForegroundHandler() {
    }

    public static AppForegroundHandler getInstance() {
        return INSTANCE;
    }

    public void onForeground(Context context) {
        if (!TextUtils.isEmpty(EvdenexIMApp.getInstance().token) && NetWorkerService.getInstance() == null) {
            NetWorkerService.start(context);
        }
    }
}
