package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.HashSet;
import java.util.Set;

/**
 * Plays the voice messages of a message list one at a time, keyed by session id, and keeps the
 * row of the one playing up to date: its seek bar follows the playback, and when it ends or
 * another starts the row shows its voice icon, duration and play icon again. The row hands over
 * its duration text, play-state icon and seek bar as tags on its voice icon (ViewIds). It also
 * keeps the select-mode marks of the rows.
 */
public class VoicePlayManager {

    private static final long PROGRESS_MILLIS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> marked = new HashSet<>();
    private String currentKey = "";
    private boolean currentIsSend;
    private String boundKey;
    private ImageView boundIcon;
    private Message2 message;
    private MediaPlayer player;
    private int sendIconRes;
    private int receiveIconRes;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            SeekBar seekBar = currentSeekBar();
            if (player != null && seekBar != null) {
                seekBar.setMax(player.getDuration());
                seekBar.setProgress(player.getCurrentPosition());
            }
            if (player != null) {
                handler.postDelayed(this, PROGRESS_MILLIS);
            }
        }
    };

    /** The idle voice icons of sent and received rows, shown again when a playback ends. */
    public void setIconRes(int sendIcon, int receiveIcon) {
        sendIconRes = sendIcon;
        receiveIconRes = receiveIcon;
    }

    /** The message that the next setCurrent plays. */
    public void setCallback(Message2 message) {
        this.message = message;
    }

    /** The session id of the message playing, or "" when none is. */
    public String getCurrentKey() {
        return currentKey;
    }

    /** The voice icon of the row that shows the message with this key. */
    public void bindView(String key, ImageView voiceIcon) {
        boundKey = key;
        boundIcon = voiceIcon;
    }

    /** Stops the animation on the icon bound last, if it runs one. */
    public void stopAnimation() {
        if (boundIcon != null && boundIcon.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) boundIcon.getDrawable()).stop();
        }
    }

    /**
     * Stops what plays and, for a non-empty key, plays the message given to setCallback. A file
     * that can't be played ends at once.
     */
    public void setCurrent(String key, boolean isSend) {
        stopPlayback();
        if (key == null || key.isEmpty() || message == null) {
            return;
        }
        currentKey = key;
        currentIsSend = isSend;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(message.getMediaFilePath());
            mp.prepare();
        } catch (Exception e) {
            Logger.log(e.toString());
            mp.release();
            // Posted, so that the row's own bindView after this call is reset too.
            handler.post(() -> {
                if (key.equals(currentKey) && player == null) {
                    stopPlayback();
                }
            });
            return;
        }
        player = mp;
        mp.setOnCompletionListener(done -> stopPlayback());
        mp.start();
        handler.post(progress);
    }

    public void markPlayed(String key) {
        marked.add(key);
    }

    public void unmarkPlayed(String key) {
        marked.remove(key);
    }

    public boolean isPlayed(String key) {
        return marked.contains(key);
    }

    private SeekBar currentSeekBar() {
        if (boundIcon == null || !currentKey.equals(boundKey)) {
            return null;
        }
        return (SeekBar) boundIcon.getTag(ViewIds.voice_seek_bar);
    }

    /** Ends the playback and shows the row that played it idle again. */
    private void stopPlayback() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        if (boundIcon != null && !currentKey.isEmpty() && currentKey.equals(boundKey)) {
            boundIcon.setImageResource(currentIsSend ? sendIconRes : receiveIconRes);
            boundIcon.setVisibility(View.VISIBLE);
            View duration = (View) boundIcon.getTag(ViewIds.aurora_tv_voice_length);
            ImageView playState = (ImageView) boundIcon.getTag(ViewIds.iv_play_state);
            View seekBar = (View) boundIcon.getTag(ViewIds.voice_seek_bar);
            if (duration != null) {
                duration.setVisibility(View.VISIBLE);
            }
            if (playState != null) {
                playState.setImageResource(currentIsSend ? DrawableIds.ic_send_voice_play : DrawableIds.ic_receive_voice_play);
            }
            if (seekBar != null) {
                seekBar.setVisibility(View.GONE);
            }
        }
        currentKey = "";
    }
}
