package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.solrerel.voice.EvdenexIMApp;

/**
 * Audio focus around a voice recording: other playback pauses while the user talks and resumes
 * afterwards.
 */
public final class AudioUtil {
    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER = focusChange -> {
    };

    private AudioUtil() {
    }

    /**
     * Whether something is playing music now, such as a phone connected as a classic Bluetooth
     * speaker.
     */
    public static boolean isPlaybackBusy() {
        AudioManager am = audioManager(EvdenexIMApp.getInstance());
        return am != null && am.isMusicActive();
    }

    public static void prepare(Context context) {
        AudioManager am = audioManager(context);
        if (am != null) {
            am.requestAudioFocus(FOCUS_LISTENER, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public static void restore(Context context) {
        AudioManager am = audioManager(context);
        if (am != null) {
            am.abandonAudioFocus(FOCUS_LISTENER);
        }
    }

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
