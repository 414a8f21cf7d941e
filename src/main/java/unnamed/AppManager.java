package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.ui.AdvertisingActivity;

import net.evdenex.app.telphone.core.BleManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Start-up state of the app: the splash screen runs init once Bluetooth is on and reports when it
 * hands over to the device list, which is when the advertising page comes. init stores the
 * products' feature list that ships with the app (assets/ble_dev_ability.json), which
 * BleManager.loadDeviceAbility reads for each product code.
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
        Context context = EvdenexIMApp.getInstance().getContext();
        try (InputStream in = context.getAssets().open("ble_dev_ability.json")) {
            BleManager.getInstance(context).saveDeviceAbility(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            Logger.error(e.toString());
        }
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
