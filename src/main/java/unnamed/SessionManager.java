package unnamed;

/**
 * State of the voice session that the intercom shares between the device keys, the player and the
 * screens: whether a call is on and paused, and whether the message now playing is to be skipped.
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    // Read and written from the BLE callbacks, the handler thread and the player threads.
    private volatile boolean inCall;
    private volatile boolean paused;
    private volatile boolean speaking;
    private volatile boolean held;
    private volatile boolean talkEnabled = true;
    private volatile boolean interrupted;
    private volatile boolean skipPending;
    private volatile boolean foreground;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public boolean isInCall() {
        return inCall;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        held = false;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public void setHeld(boolean held) {
        this.held = held;
    }

    public void setTalkEnabled(boolean talkEnabled) {
        this.talkEnabled = talkEnabled;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    /**
     * The player checks the skip flag between frames, so the message now playing stops there.
     */
    public void stopPlayback() {
        skipPending = true;
    }

    public boolean isSkipPending() {
        return skipPending;
    }

    public void setSkipPending(boolean skipPending) {
        this.skipPending = skipPending;
    }

    public void onForeground() {
        foreground = true;
    }

    public void onBackground() {
        foreground = false;
    }
}
