/*
 * Listener for start, elapsed-time ticks, stop, text messages and finish events.
 */
package unnamed;

public interface Callback {
    void onStart();

    void onTick(long elapsedTime);

    void onStop();

    void onMessage(String message);

    void onFinish();
}
