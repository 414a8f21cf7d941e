package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.solrerel.voice.ui.AdvertisingActivity;

/**
 * Start-up state of the app: the splash screen runs init once Bluetooth is on and reports when it
 * hands over to the device list, which is when the advertising page comes.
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

    /**
     * The advertising page follows the splash screen, over the device list. The page records when
     * it was shown (keyShowAdvertisingTime); keyShowAdvertisingInterval spaces the showings, and
     * where none is set the page comes at every start.
     */
    public void onSplashFinish(Activity activity) {
        splashFinished = true;
        long shownAt = PrefsUtil.getLongWithDefault(activity, "keyShowAdvertisingTime", 0);
        if (System.currentTimeMillis() - shownAt >= PrefsUtil.getLongWithDefault(activity, "keyShowAdvertisingInterval", 0)) {
            activity.startActivity(new Intent(activity, AdvertisingActivity.class));
        }
    }
}
