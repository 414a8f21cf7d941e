package unnamed;

import android.app.Activity;

/**
 * Start-up state of the app: the splash screen runs init once Bluetooth is on and reports when it
 * hands over to the device list. Nothing else in the app reads more than these two facts.
 */
public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    private boolean initialized;
    private boolean splashFinished;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public void onSplashFinish(Activity activity) {
        splashFinished = true;
    }
}
