package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.SystemClock;
import android.provider.Settings;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.wifiassistant.R;

import java.util.Locale;

/**
 * Bluetooth, permission and build checks that the screens and services share.
 */
public final class BluetoothUtil {
    // The build's flavour is its package, the one its R class lives in: this build is the Wi-Fi
    // assistant. The produce-test build of the same code has its own package.
    private static final String BUILD_PACKAGE =
            R.class.getName().substring(0, R.class.getName().lastIndexOf('.'));

    // Each keepalive check schedules the next one this much later, as onStartCommand does first.
    private static final long KEEP_ALIVE_INTERVAL_MS = 10 * 60_000L;
    private static final Object KEEP_ALIVE_TOKEN = new Object();

    private BluetoothUtil() {
    }

    public static boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void openBluetoothSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Tells the user which permission was refused, by the name Android gives it.
     */
    public static void notifyPermissionDenied(Context context, String permission) {
        CharSequence label = permission;
        try {
            PackageManager pm = context.getPackageManager();
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            label = info.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(e.toString());
        }
        ToastUtil.showText(context, String.valueOf(label));
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isAssistant() {
        return BUILD_PACKAGE.endsWith(".wifiassistant");
    }

    public static boolean isProduceTest() {
        return BUILD_PACKAGE.endsWith(".producetest");
    }

    /**
     * No build of this app hides the running-mode setting.
     */
    public static boolean isRunningModeHidden() {
        return false;
    }

    /**
     * No build of this app draws its screens under the status bar; NavView's own attribute decides.
     */
    public static boolean shouldHideStatusBar() {
        return false;
    }

    /**
     * BluetoothService reads the running mode each time it schedules a reconnect, up to two hours
     * ahead in mode 3. A running service tries its devices again now, so that the new mode times
     * the next retries.
     */
    public static void applyRunningMode(Context context) {
        BluetoothService service = BluetoothService.getService();
        if (service != null) {
            service.connectDevices(false);
        }
    }

    public static boolean hasPermission(String permission) {
        return PermissionChecker.isGranted(EvdenexIMApp.getInstance(), permission);
    }

    public static void notifyConnected(Context context) {
        ToastUtil.showRes(context, R.string.dev_connected);
    }

    /**
     * Saved devices that dropped are connected again, and the check repeats every ten minutes for
     * as long as the service runs.
     */
    public static void checkKeepAlive(BluetoothService service) {
        service.connectDevices(false);
        // Each start command begins a chain of checks; the token keeps them to one pending check.
        service.handler.removeCallbacksAndMessages(KEEP_ALIVE_TOKEN);
        service.handler.postAtTime(service::keepAliveTick, KEEP_ALIVE_TOKEN,
                SystemClock.uptimeMillis() + KEEP_ALIVE_INTERVAL_MS);
    }

    /**
     * The language tag that the update notes are keyed by: zh-Hans, zh-Hant, en, ko, ja, or the
     * plain language code for others.
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String script = locale.getScript();
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(script)
                    || (script.isEmpty() && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)));
            return traditional ? "zh-Hant" : "zh-Hans";
        }
        return language;
    }
}
