/*
 * Styles and fills a chat row that shows an image decoded from the message's media file.
 * applyStyle copies time, name, photo background, progress drawables and avatar settings from a
 * MessageStyle, choosing send or receive variants by isOutgoing. bind then sets the time, avatar
 * and picture and attaches listeners. It fills the sender name only if applyStyle left it visible,
 * so applyStyle has to run first. For outgoing rows, bind also maps the send status onto the
 * progress bar and resend button.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;
import net.evdenex.imui.msglist.view.ShapeImageView;

import unnamed.DrawableIds;
import unnamed.Message2;
import unnamed.MessageStyle;

public class PhotoViewHolder<MESSAGE extends Message2> extends BaseMessageViewHolder<MESSAGE>  implements MsgListAdapter.StyleListener {
    public RoundImageView avatar;
    public RoundTextView timeView;
    public ShapeImageView pictureView;
    public TextView displayNameText;
    public ImageButton resendButton;
    public ProgressBar sendProgress;
    /**
     * Read by both applyStyle and bind to choose send or receive styling and whether the status
     * views are touched, so it must be set before either runs.
     */
    public boolean isOutgoing;

    protected PhotoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void applyStyle(MessageStyle holderStyle) {
        // The time label's style is the same for both directions.
        timeView.setTextSize(holderStyle.getTimeTextSize());
        timeView.setTextColor(holderStyle.getTimeTextColor());
        timeView.setPadding(holderStyle.getTimePaddingLeft(), holderStyle.getTimePaddingTop(),
                holderStyle.getTimePaddingRight(), holderStyle.getTimePaddingBottom());
        timeView.setBgCornerRadius(holderStyle.getTimeBgCornerRadius());
        timeView.setBgColor(holderStyle.getTimeBgColor());
        if (isOutgoing){
            pictureView.setBackground(holderStyle.getSendPhotoBackground());
            // The style's progress drawables replace the bar's own only when they are provided;
            // null keeps whatever the layout gave the bar.
            if (holderStyle.getSendingProgressDrawable() != null) {
                sendProgress.setProgressDrawable(holderStyle.getSendingProgressDrawable());
            }

            if (holderStyle.getSendingIndeterminateDrawable() != null) {
                sendProgress.setIndeterminateDrawable(holderStyle.getSendingIndeterminateDrawable());
            }
            if (holderStyle.isShowSenderDisplayName()){
                displayNameText.setVisibility(View.VISIBLE);
            }else {
                // GONE removes the name's space entirely, unlike the INVISIBLE used by the other
                // holders in this package.
                displayNameText.setVisibility(View.GONE);
            }
        }else {
            if (holderStyle.isShowReceiverDisplayName()){
                displayNameText.setVisibility(View.VISIBLE);
            }else {
                displayNameText.setVisibility(View.GONE);
            }
            pictureView.setBackground(holderStyle.getReceivePhotoBackground());
        }
        // The corner radius applies to both directions and is set after the direction-specific
        // background.
        pictureView.setBorderRadius(holderStyle.getPhotoMessageRadius());

        displayNameText.setTextSize(holderStyle.getDisplayNameTextSize());
        displayNameText.setTextColor(holderStyle.getDisplayNameTextColor());
        displayNameText.setPadding(holderStyle.getDisplayNamePaddingLeft(), holderStyle.getDisplayNamePaddingTop(), holderStyle.getDisplayNamePaddingRight(), holderStyle.getDisplayNamePaddingBottom());

        ViewGroup.LayoutParams params = avatar.getLayoutParams();
        params.width = holderStyle.getAvatarWidth();
        params.height = holderStyle.getAvatarHeight();
        avatar.setLayoutParams(params);
        avatar.setBorderRadius(holderStyle.getAvatarRadius());
    }

    @Override
    public void bind(MESSAGE message) {
        String time = message.getTimeString();
        // Visibility is reset first because a recycled row may have been hidden by an earlier
        // message with no time.
        timeView.setVisibility(View.VISIBLE);
        if (time != null && !TextUtils.isEmpty(time)) {
            timeView.setText(time);
        }else {
            timeView.setVisibility(View.GONE);
        }

        avatar.setImageResource(DrawableIds.user_header_default);
        // The picture is the message's file; the not-found image stands in when it can't be read.
        Bitmap picture = message.getMediaFilePath() == null ? null : BitmapFactory.decodeFile(message.getMediaFilePath());
        // A null path and a file that decodeFile cannot decode both leave picture null.
        if (picture != null) {
            pictureView.setImageBitmap(picture);
        } else {
            pictureView.setImageResource(DrawableIds.aurora_picture_not_found);
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action
            }
        });

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action
            }
        });

        // Returning true consumes the long press, so no click follows it.
        pictureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // This visibility comes from applyStyle's show-name flags, so the name is filled only when
        // shown.
        if (displayNameText.getVisibility() == View.VISIBLE){
            displayNameText.setText(message.getFromUser().getDisplayName());
        }
        // Only three statuses are handled. Any other status falls to default and hides the
        // progress bar and resend button.
        if (isOutgoing){
            // Incoming rows never reach this switch, so bind leaves their progress bar and resend
            // button untouched.
            switch (message.getMessageStatus()){
                case SEND_SUCCEED:
                    sendProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
                    break;
                case SEND_GOING:
                    message.getProgress();
                    sendProgress.setVisibility(View.VISIBLE);
                    resendButton.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    resendButton.setVisibility(View.VISIBLE);
                    sendProgress.setVisibility(View.GONE);
                    resendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // no action
                        }
                    });
                    break;
                default:
                    sendProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
            }
        }
    }


}
