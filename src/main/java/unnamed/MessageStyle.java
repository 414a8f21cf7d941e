/*
 * Holds fixed colours, flags and sizes for the message-list rows, and turns dp sizes into pixels
 * with the context's screen density. The constructor reads the density once and converts the
 * paddings, corner radius and avatar size. Bubbles, the photo radius and the card sizes are
 * computed again on every call. The alias getters return the same fields, so changing one field
 * changes every name that reads it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.solrerel.voice.wifiassistant.R;

/**
 * The look of the message-list rows (net.evdenex.imui): the time label, the sender's name, the
 * avatar and the bubbles. The rows read one value under several names (time or date, name or
 * display name, self or send, left or receive); each is kept once here. Sizes are in pixels, text
 * sizes in sp.
 */
public class MessageStyle {

    /**
     * Pixels per dp as read from the display metrics, e.g. 2.625 on a 420 dpi screen; every dp
     * conversion multiplies by it.
     */
    private final float density;

    /**
     * Kept in sp and returned as is, with no conversion here.
     */
    private final float timeTextSize = 12;
    /**
     * Colours are ARGB with alpha 0xFF, so fully opaque: white text on light grey.
     */
    private final int timeTextColor = 0xFFFFFFFF;
    /**
     * One value serves all four sides of the time label, and the date getters too.
     */
    private final int timePadding;
    private final int timeBgCornerRadius;
    private final int timeBgColor = 0xFFCCCCCC;

    private final float displayNameTextSize = 12;
    private final int displayNameTextColor = 0xFF888888;
    private final int displayNamePadding;
    /**
     * Together these hide the name over the user's own messages and show it over other people's,
     * as the self and other aliases read them.
     */
    private final boolean showSenderDisplayName = false;
    private final boolean showReceiverDisplayName = true;

    /**
     * Used for both width and height, so the avatar is square.
     */
    private final int avatarSize;
    private final int avatarRadius;

    /**
     * Every size the constructor converts stays at the density of this moment; a later density
     * change needs a new instance.
     */
    public MessageStyle(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        timePadding = dp(4);
        timeBgCornerRadius = dp(4);
        displayNamePadding = dp(2);
        avatarSize = dp(40);
        avatarRadius = dp(4);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel by adding 0.5 and truncating: at density 2.625, dp(4) is
        // 10.5 + 0.5 = 11, and dp(2) is 5.25 + 0.5 = 5.75, which becomes 5.
        return (int) (value * density + 0.5f);
    }

    /** A fresh drawable each time: one drawable can serve only one view. */
    private Drawable bubble(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The corner radius is converted on each call: 6 dp, the same as getPhotoMessageRadius.
        drawable.setCornerRadius(dp(6));
        return drawable;
    }

    // The time label.
    public float getTimeTextSize() {
        return timeTextSize;
    }

    public int getTimeTextColor() {
        return timeTextColor;
    }

    public int getTimePaddingLeft() {
        return timePadding;
    }

    public int getTimePaddingTop() {
        return timePadding;
    }

    public int getTimePaddingRight() {
        return timePadding;
    }

    public int getTimePaddingBottom() {
        return timePadding;
    }

    public int getTimeBgCornerRadius() {
        return timeBgCornerRadius;
    }

    public int getTimeBgColor() {
        return timeBgColor;
    }

    /**
     * Same field as getTimeBgCornerRadius, under the name other rows read.
     */
    public int getTimeCornerRadius() {
        return timeBgCornerRadius;
    }

    public int getTimeBackgroundColor() {
        return timeBgColor;
    }

    /**
     * The date getters return the time label's values unchanged.
     */
    public float getDateTextSize() {
        return timeTextSize;
    }

    public int getDateTextColor() {
        return timeTextColor;
    }

    public int getDatePaddingLeft() {
        return timePadding;
    }

    public int getDatePaddingTop() {
        return timePadding;
    }

    public int getDatePaddingRight() {
        return timePadding;
    }

    public int getDatePaddingBottom() {
        return timePadding;
    }

    public int getDateBgCornerRadius() {
        return timeBgCornerRadius;
    }

    public int getDateBgColor() {
        return timeBgColor;
    }

    // The sender's name.
    public float getDisplayNameTextSize() {
        return displayNameTextSize;
    }

    public int getDisplayNameTextColor() {
        return displayNameTextColor;
    }

    public int getDisplayNamePaddingLeft() {
        return displayNamePadding;
    }

    public int getDisplayNamePaddingTop() {
        return displayNamePadding;
    }

    public int getDisplayNamePaddingRight() {
        return displayNamePadding;
    }

    public int getDisplayNamePaddingBottom() {
        return displayNamePadding;
    }

    /**
     * The name getters return the display-name values unchanged.
     */
    public float getNameTextSize() {
        return displayNameTextSize;
    }

    public int getNameTextColor() {
        return displayNameTextColor;
    }

    public int getNamePaddingLeft() {
        return displayNamePadding;
    }

    public int getNamePaddingTop() {
        return displayNamePadding;
    }

    public int getNamePaddingRight() {
        return displayNamePadding;
    }

    public int getNamePaddingBottom() {
        return displayNamePadding;
    }

    public boolean isShowSenderDisplayName() {
        return showSenderDisplayName;
    }

    /**
     * The is, get and self forms all read one flag.
     */
    public boolean getShowSenderDisplayName() {
        return showSenderDisplayName;
    }

    public boolean isShowSelfName() {
        return showSenderDisplayName;
    }

    public boolean isShowReceiverDisplayName() {
        return showReceiverDisplayName;
    }

    public boolean getShowReceiverDisplayName() {
        return showReceiverDisplayName;
    }

    public boolean isShowOtherName() {
        return showReceiverDisplayName;
    }

    // The avatar.
    public int getAvatarWidth() {
        return avatarSize;
    }

    public int getAvatarHeight() {
        return avatarSize;
    }

    public int getAvatarRadius() {
        return avatarRadius;
    }

    // The bubbles: sent green, received white, offline grey, voice mail orange.
    public Drawable getSendBubbleDrawable() {
        // getSelfBubble, getRightBubble and getSendPhotoBackground all come here, so the sent
        // colour is set in this one place.
        return bubble(0xFF9FE658);
    }

    public Drawable getSelfBubble() {
        return getSendBubbleDrawable();
    }

    public Drawable getRightBubble() {
        return getSendBubbleDrawable();
    }

    public Drawable getReceiveBubbleDrawable() {
        return bubble(0xFFFFFFFF);
    }

    public Drawable getLeftBubble() {
        return getReceiveBubbleDrawable();
    }

    public Drawable getSendOfflineBubbleDrawable() {
        return bubble(0xFFB0B0B0);
    }

    public Drawable getReceiveOfflineBubbleDrawable() {
        return bubble(0xFFDDDDDD);
    }

    public Drawable getSendVoiceMailBubbleDrawable() {
        return bubble(0xFFFFA53D);
    }

    public Drawable getReceiveVoiceMailBubbleDrawable() {
        return bubble(0xFFFFD8A8);
    }

    /**
     * Photos use the plain sent and received bubbles, not the offline or voice-mail ones.
     */
    public Drawable getSendPhotoBackground() {
        return getSendBubbleDrawable();
    }

    public Drawable getReceivePhotoBackground() {
        return getReceiveBubbleDrawable();
    }

    public int getPhotoMessageRadius() {
        return dp(6);
    }

    /** Null keeps the progress bar's own drawable. */
    public Drawable getSendingProgressDrawable() {
        return null;
    }

    /** Null keeps the progress bar's own drawable. */
    public Drawable getSendingIndeterminateDrawable() {
        return null;
    }

    // The voice icons; the playing ones are animation lists.
    public int getSendVoiceDrawable() {
        // These return resource ids rather than drawables.
        return R.drawable.ic_send_voice;
    }

    public int getReceiveVoiceDrawable() {
        return R.drawable.ic_receive_voice;
    }

    public int getPlaySendVoiceAnim() {
        return R.drawable.anim_send_voice;
    }

    public int getPlayReceiveVoiceAnim() {
        return R.drawable.anim_receive_voice;
    }

    // The name card and webpage cards.
    public int getContentFrameMaxWidth() {
        // 240 dp in pixels, worked out on each call, e.g. 630 at density 2.625.
        return dp(240);
    }

    public float getContentFrameWidthRatio() {
        return 0.8f;
    }

    /**
     * 160 dp in pixels, e.g. 420 at density 2.625.
     */
    public int getWebpageCardBaseSize() {
        return dp(160);
    }

    public float getWebpageCardScale() {
        return 1f;
    }
}
