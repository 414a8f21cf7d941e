/*
 * Playback speeds, each with its multiplier relative to normal speed.
 */
package unnamed;

public enum PlaybackSpeed {
    LOW(0.5f),
    NORMAL(1.0f),
    HIGH(1.5f);

    public final float speedMultiplier;

    PlaybackSpeed(float speedMultiplier) {
        this.speedMultiplier = speedMultiplier;
    }

    /**
     * Builds a new array on each call, in the order LOW, NORMAL, HIGH.
     */
    public static PlaybackSpeed[] getAllValues() {
        return new PlaybackSpeed[]{LOW, NORMAL, HIGH};
    }
}
