package unnamed;

import android.content.Intent;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.NetWorkerService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Times the temporary sessions opened by scanning a QR code (anonymous or business chats): each
 * lasts the seconds left when its first message came. When one runs out, its recent-chat entry is
 * removed (the list is told to refresh) and it stops being the talk target. Not a payment check.
 */
public class SessionBillingManager {
    private static final SessionBillingManager INSTANCE = new SessionBillingManager();

    private final Map<Long, ScheduledFuture<?>> timers = new HashMap<>();
    private ScheduledExecutorService scheduler;

    public static SessionBillingManager getInstance() {
        return INSTANCE;
    }

    /**
     * A timer already running for the user is replaced.
     */
    public synchronized void startTimer(final long uid, int seconds) {
        cancelTimer(uid);
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "session-timer");
                thread.setDaemon(true);
                return thread;
            });
        }
        timers.put(uid, scheduler.schedule(() -> expire(uid), seconds, TimeUnit.SECONDS));
    }

    public void startSession(long uid, int seconds) {
        startTimer(uid, seconds);
    }

    public synchronized void cancelTimer(long uid) {
        ScheduledFuture<?> timer = timers.remove(uid);
        if (timer != null) {
            timer.cancel(false);
        }
    }

    /**
     * Stops every timer, at app exit.
     */
    public synchronized void release() {
        for (ScheduledFuture<?> timer : timers.values()) {
            timer.cancel(false);
        }
        timers.clear();
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void expire(long uid) {
        synchronized (this) {
            timers.remove(uid);
        }
        try {
            EvdenexIMApp app = EvdenexIMApp.getInstance();
            new DBManager(app.getContext()).getRecentChatDao().deleteRecent(uid, 1);
            NetWorkerService service = NetWorkerService.getInstance();
            if (service != null && service.target[0] == uid && service.target[1] == 1L) {
                service.target[0] = 0L;
                service.target[1] = 0L;
            }
            app.sendBroadcast(new Intent("com.solrerel.voice.derived.msgservice.uprecent"));
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }
}
