package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.solrerel.voice.EvdenexIMApp;

/**
 * Where voice messages play: the loudspeaker (the media stream) or the earpiece (the call stream),
 * by the user's "keySpeakerMode" setting, which is on unless turned off.
 */
public final class AudioRouteHelper {
    private static volatile boolean a2dpConnected;

    private AudioRouteHelper() {
    }

    public static void setA2dpConnected(boolean connected) {
        a2dpConnected = connected;
    }

    public static boolean isSpeakerOn(Context context) {
        return PrefsUtil.getBooleanWithDefault(context, "keySpeakerMode", true);
    }

    /**
     * Call-stream audio goes to the loudspeaker in speaker mode, unless a Bluetooth headset (A2DP)
     * takes it. Run again when the headset comes or goes.
     */
    public static void refreshRoute(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(!a2dpConnected && isSpeakerOn(context));
        }
    }

    /**
     * A stored voice message takes the audio focus while it plays, as a recording does.
     */
    public static void beginPlayback() {
        AudioUtil.prepare(EvdenexIMApp.getInstance());
    }

    public static void endPlayback() {
        AudioUtil.restore(EvdenexIMApp.getInstance());
    }
}
