/*
 * Copies seven drawable resource ids from the app's R class into public constants under the same
 * names, for the message-list rows to read.
 */
package unnamed;

import com.solrerel.voice.wifiassistant.R;

/**
 * The drawables that the message-list rows (net.evdenex.imui) set.
 */
public abstract class DrawableIds {
    /**
     * Each value is the R.drawable id of the same name, so renaming a drawable means changing its
     * line here.
     */
    public static final int user_header_default = R.drawable.user_header_default;
    public static final int ic_sign_in = R.drawable.ic_sign_in;
    public static final int aurora_picture_not_found = R.drawable.aurora_picture_not_found;
    public static final int ic_send_voice_play = R.drawable.ic_send_voice_play;
    public static final int ic_send_voice_stop = R.drawable.ic_send_voice_stop;
    public static final int ic_receive_voice_play = R.drawable.ic_receive_voice_play;
    public static final int ic_receive_voice_stop = R.drawable.ic_receive_voice_stop;
}
