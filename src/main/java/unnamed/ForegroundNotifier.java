/*
 * Creates the notification channel when needed, then posts one ongoing notification and moves the
 * given service to the foreground with it. Every call uses the same channel id and notification
 * id, so calling again with new text updates the one notification instead of adding another.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The ongoing notification that keeps a service in the foreground.
 */
public final class ForegroundNotifier {
    private static final ForegroundNotifier INSTANCE = new ForegroundNotifier();

    /**
     * The channel's visible name is set to the title passed on each call.
     */
    public static final String CHANNEL_ID = "foreground_service";
    public static final int NOTIFICATION_ID = 10001;

    private ForegroundNotifier() {
    }

    public static ForegroundNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the notification and moves the service to the foreground. A null contentIntent opens
     * the app's launcher screen on a tap.
     */
    public void showForeground(Service service, String title, String text, PendingIntent contentIntent, int icon) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; below that, the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            nm.createNotificationChannel(NotificationChannelFactory.createChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_LOW));
        }
        if (contentIntent == null) {
            Intent launch = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
            if (launch != null) {
                // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
                contentIntent = PendingIntent.getActivity(service, 0, launch, PendingIntent.FLAG_IMMUTABLE);
            }
        }
        // If the package has no launch intent, contentIntent stays null and tapping the
        // notification does nothing.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        service.startForeground(NOTIFICATION_ID, builder.build());
    }
}
