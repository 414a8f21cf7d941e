/*
 * Optionally holds a partial wake lock: on devices whose brand is huawei or honor, compared
 * case-insensitively, no lock is created and each operation does nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class WakeLockHelper {
    public PowerManager.WakeLock wakeLock = null;

    public WakeLockHelper(Context context, String tag) {
        if (!"huawei".equalsIgnoreCase(Build.BRAND)
                && !"honor".equalsIgnoreCase(Build.BRAND) && wakeLock == null) {
            // The partial lock keeps the CPU running while the screen may go off; tag labels it.
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        }
    }

    public static WakeLockHelper create(Context context, String tag) {
        return new WakeLockHelper(context, tag);
    }

    public void acquire() {
        if (wakeLock != null)
            wakeLock.acquire();
    }


    /**
     * The lock releases itself after timeout milliseconds.
     */
    public void acquireFor(long timeout) {
        if (wakeLock != null)
            wakeLock.acquire(timeout);
    }

    public void release() {
        if (wakeLock != null) {
            // Checking isHeld avoids the exception a reference-counted lock throws when released
            // more often than acquired.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Locks start reference-counted, needing one release per acquire; false makes one release undo
     * all acquires.
     */
    public void setReferenceCounted(boolean value) {
        if (wakeLock != null)
            wakeLock.setReferenceCounted(value);
    }
}
