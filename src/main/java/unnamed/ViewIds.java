package unnamed;

import com.solrerel.voice.wifiassistant.R;

/**
 * Ids that the voice row uses as tag keys on its voice icon, to hand VoicePlayManager the views
 * that follow the playback (View.setTag(int, Object) needs resource ids as keys).
 */
public abstract class ViewIds {
    public static final int aurora_tv_voice_length = R.id.aurora_tv_voice_length;
    public static final int iv_play_state = R.id.iv_play_state;
    public static final int voice_seek_bar = R.id.voice_seek_bar;
}
