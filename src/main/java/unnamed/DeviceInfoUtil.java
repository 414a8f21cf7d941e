package unnamed;

import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Facts about the phone and about a BLE advertisement that the scanner needs.
 */
public final class DeviceInfoUtil {
    private DeviceInfoUtil() {
    }

    /**
     * HarmonyOS reports itself through the hidden class com.huawei.system.BuildEx, which Android
     * phones do not have.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The HarmonyOS version from its system property, or "" where there is none.
     */
    public static String getHarmonyVersion() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, "hw_sc.build.platform.version", "");
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The company id of the first manufacturer entry as four upper-case hex digits (0x4E4D gives
     * "4E4D"), or "" when the advertisement has none.
     */
    public static String getManufacturerId(SparseArray manufacturerData) {
        if (manufacturerData == null || manufacturerData.size() == 0) {
            return "";
        }
        return String.format(Locale.US, "%04X", manufacturerData.keyAt(0));
    }

    /**
     * The data of the first manufacturer entry, or null when there is none.
     */
    public static byte[] getManufacturerBytes(SparseArray manufacturerData) {
        if (manufacturerData == null || manufacturerData.size() == 0) {
            return null;
        }
        return (byte[]) manufacturerData.valueAt(0);
    }

    public static String toHexString(byte[] bytes) {
        return bytes == null ? "" : BytesCodec.toHexString(bytes, false);
    }

    /**
     * Whether a shutdown countdown that the device reports is cancelled by the app. This is the
     * model list that DeviceCapabilities keeps as legacy codes (1003 and 1007), which BleController
     * also treats apart. It is written out here because DeviceCapabilities reaches the screens,
     * and BleController, which calls this, must not depend on them.
     */
    public static boolean supportsCountdownCancel(int nature) {
        return nature == 1003 || nature == 1007;
    }
}
