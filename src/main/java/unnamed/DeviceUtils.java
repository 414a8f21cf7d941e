/*
 * Derives a device identifier once, caches it in shared preferences, and packages it with OS, app,
 * push and language details. getDeviceId2 returns the stored "device_id" when present. Otherwise
 * it computes one, from the Android ID path on newer app targets and devices or from the telephony
 * path, and saves it. Each path falls back in turn: telephony id, then the Android ID, then a
 * value built from Build fields, then a random UUID. createDeviceBean and getShortDeviceId both
 * start from the cached value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.DeviceBean;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class DeviceUtils {
    public static String getDeviceId2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_uuid", 0);
        String uuid = prefs.getString("device_id", null);
        if (TextUtils.isEmpty(uuid)) {
            // Both the app's target SDK and the running device must be above 28 to skip the
            // telephony path; if either is 28 or lower, getTelephonyDeviceId is tried first.
            if (context.getApplicationInfo().targetSdkVersion > 28 && Build.VERSION.SDK_INT > 28) {
                uuid = getAndroidIdOrUuid(context);
            } else {
                uuid = getTelephonyDeviceId(context);
            }
            // Storing the result is what makes later calls stable, since several fallbacks below
            // produce a new random UUID on every call.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("device_id", uuid);
            edit.apply();
            return uuid;
        }
        return uuid;
    }

    public static String getShortDeviceId(Context context) {
        // Takes the 16 characters at indexes 8 to 23 of the md5 result, so that result must be at
        // least 24 characters long.
        return AppUtils.md5(createDeviceBean(context).devUUID).substring(8, 24);
    }

    public static String getTelephonyDeviceId(Context context) {
        String result = null;
        try {
            // Any exception from this lookup is logged and treated as no result, which sends the
            // call on to getAndroidIdOrUuid.
            result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            Logger.log(e.toString());
        }
        return TextUtils.isEmpty(result) ? getAndroidIdOrUuid(context) : result;
    }

    public static String getAndroidIdOrUuid(Context context) {
        String uuid = null;
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // Rejects an empty Android ID and one fixed value. nameUUIDFromBytes is deterministic, so
        // the same Android ID always yields the same UUID string.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = buildFallbackDeviceId();
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    public static String buildFallbackDeviceId() {
        // Builds "35" followed by 13 digits, each the length of a Build field mod 10. For example,
        // a BRAND of "google" (length 6) contributes the digit 6.
        String uniqueId = new StringBuilder()
                .append("35")
                .append(Build.BOARD.length() % 10)
                .append(Build.BRAND.length() % 10)
                .append((Build.SUPPORTED_ABIS != null ? Build.SUPPORTED_ABIS.length : 0) % 10)
                .append(Build.DEVICE.length() % 10)
                .append(Build.DISPLAY.length() % 10)
                .append(Build.HOST.length() % 10)
                .append(Build.ID.length() % 10)
                .append(Build.MANUFACTURER.length() % 10)
                .append(Build.MODEL.length() % 10)
                .append(Build.PRODUCT.length() % 10)
                .append(Build.TAGS.length() % 10)
                .append(Build.TYPE.length() % 10)
                .append(Build.USER.length() % 10)
                .toString();

        String serial;

        // On SDK above 28 the serial part is random, so the UUID differs on each call; only the
        // caching in getDeviceId2 keeps it fixed.
        if (Build.VERSION.SDK_INT > 28){
            serial = "unknown" + UUID.randomUUID().toString();
        }else{
            try {
                serial = (Build.VERSION.SDK_INT >= 26) ? Build.getSerial() : Build.SERIAL;
                // The two int hash codes are widened to form the UUID's high and low 64-bit
                // halves. A successfully read serial returns here.
                return new UUID(uniqueId.hashCode(), serial.hashCode()).toString();
            } catch (Exception e) {
                // Reading the serial can throw, for example without permission; a random suffix
                // then stands in for it.
                serial = "serial" + UUID.randomUUID().toString();
            }
        }
        return new UUID(uniqueId.hashCode(), serial.hashCode()).toString();
    }



    public static DeviceBean createDeviceBean(Context context) {
        DeviceBean device = new DeviceBean();
        device.devUUID = getDeviceId2(context);
        device.osVer = Build.VERSION.RELEASE;
        device.fwVer = EvdenexIMApp.getInstance().getVersionName();
        device.ext = Build.BRAND + " " + Build.MODEL;
        device.pushManufacturer = PushConfig.manufacturer;
        device.pushToken = PushConfig.token;
        // The language is only ever "zh" or "en".
        device.devLanguage = AppUtils.isChineseLocale() ? "zh" : "en";
        return device;
    }
}
