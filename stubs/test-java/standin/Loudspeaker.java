package standin;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;

/**
 * Stands in for the phone's loudspeaker: Robolectric's AudioTrack drops the 16-bit samples that
 * are written as shorts (VoicePlayer's way), so this shadow keeps every one of them, in the order
 * written. It is named in src/test/resources/robolectric.properties, so every test has it.
 */
@Implements(AudioTrack.class)
public class Loudspeaker extends ShadowAudioTrack {
    private static short[] heard = new short[0];
    private static int count;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        synchronized (Loudspeaker.class) {
            if (count + sizeInShorts > heard.length) {
                heard = Arrays.copyOf(heard, Math.max(2 * heard.length, count + sizeInShorts));
            }
            System.arraycopy(audioData, offsetInShorts, heard, count, sizeInShorts);
            count += sizeInShorts;
        }
        return sizeInShorts;
    }

    /** Everything played since the last clear. */
    public static synchronized short[] heard() {
        return Arrays.copyOf(heard, count);
    }

    public static synchronized void clear() {
        count = 0;
    }
}
