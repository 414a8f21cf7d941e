/*
 * Styles and fills a chat row's shared parts: time label, sender name, avatar, outgoing delivery
 * status, hidden state and multi-select checkbox. applyStyle sets the name's visibility from the
 * style's sender or receiver flag and applies the text, time and avatar styling. bind then fills
 * those views from the message and reads the adapter's hidden and select-mode flags. bind fills
 * the name only when applyStyle left it visible, so applyStyle must come first. isOutgoing must
 * already be set, because both methods branch on it.
 */
package net.evdenex.imui.msglist.messages;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

import unnamed.DrawableIds;
import unnamed.Message2;
import unnamed.MessageStyle;
import unnamed.StringResources;

public class PictureViewHolder<MESSAGE extends Message2> extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.StyleListener {

    public RoundImageView avatar;
    public RoundTextView timeView;
    /**
     * Shown only in select mode; in that mode a tap on clickableLayout toggles it.
     */
    public CheckBox checkBox;
    public ChildClickableLinearLayout clickableLayout;
    public ProgressBar sendProgress;
    public boolean isOutgoing;
    /**
     * Shows arrived or read text for outgoing rows; it is hidden for the going, failed and
     * succeeded statuses and whenever the target type is 2.
     */
    public TextView statusText;
    public ImageButton resendButton;
    public TextView displayNameText;

    protected PictureViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void applyStyle(MessageStyle holderStyle) {
        if (isOutgoing) {
            if (holderStyle.isShowSenderDisplayName()) {
                displayNameText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the name's space, so the row layout does not shift when names
                // are turned off.
                displayNameText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (holderStyle.isShowReceiverDisplayName()) {
                displayNameText.setVisibility(View.VISIBLE);
            } else {
                displayNameText.setVisibility(View.INVISIBLE);
            }
        }
        //set name text style
        displayNameText.setTextSize(holderStyle.getDisplayNameTextSize());
        displayNameText.setTextColor(holderStyle.getDisplayNameTextColor());
        displayNameText.setPadding(holderStyle.getDisplayNamePaddingLeft(), holderStyle.getDisplayNamePaddingTop(), holderStyle.getDisplayNamePaddingRight(), holderStyle.getDisplayNamePaddingBottom());

        //set time bg style
        timeView.setTextSize(holderStyle.getTimeTextSize());
        timeView.setTextColor(holderStyle.getTimeTextColor());
        timeView.setPadding(holderStyle.getTimePaddingLeft(), holderStyle.getTimePaddingTop(),
                holderStyle.getTimePaddingRight(), holderStyle.getTimePaddingBottom());
        timeView.setBgCornerRadius(holderStyle.getTimeBgCornerRadius());
        timeView.setBgColor(holderStyle.getTimeBgColor());

        // The avatar's size and corner radius come from the style and are written back through
        // setLayoutParams so the size is applied.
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
        // message with no time; a null or empty time hides it again.
        timeView.setVisibility(View.VISIBLE);
        if (time != null && !TextUtils.isEmpty(time)) {
            timeView.setText(time);
        } else {
            timeView.setVisibility(View.GONE);
        }

        // This depends on the visibility applyStyle chose, so the name text is filled only when it
        // will be seen.
        if (displayNameText.getVisibility() == View.VISIBLE) {
            displayNameText.setText(message.getFromUser().getDisplayName());
        }
        avatar.setImageResource(DrawableIds.user_header_default);
        avatar.setOnClickListener(v -> {
            // no action
        });

        if (isOutgoing) {
            // Each handled status sets all three of the progress bar, resend button and status
            // text; a status not listed here changes none of them.
            switch (message.getMessageStatus()) {
                case SEND_GOING:
                    sendProgress.setVisibility(View.VISIBLE);
                    resendButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    sendProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    resendButton.setOnClickListener(v -> {
                        // no action
                    });
                    break;
                case SEND_SUCCEED:
                    sendProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    break;
                case SEND_ARRIVED:
                    sendProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(StringResources.has_been_arrived);
                    break;
                case SEND_LISTENED:
                    sendProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(StringResources.has_been_read);
                    break;
            }

            // no delivery status for target type 2
            if (message.getTargetType() == 2) {
                statusText.setVisibility(View.GONE);
            }
        }
        ViewGroup.LayoutParams params = itemView.getLayoutParams();

        // Hidden rows get zero height and GONE so they take no space; other rows go back to wrap
        // content, which undoes an earlier hide on a recycled row.
        if (adapter.isItemHidden()) {
            params.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

        checkBox.setVisibility(adapter.isSelectMode() ? View.VISIBLE : View.GONE);

        // In select mode child clicks are disabled, so a tap anywhere on the row toggles the
        // checkbox; otherwise child clicks are restored and the row listener is removed.
        if (adapter.isSelectMode()) {
            clickableLayout.setChildClickable(false);
            clickableLayout.setOnClickListener(view -> checkBox.toggle());
        } else {
            clickableLayout.setChildClickable(true);
            clickableLayout.setOnClickListener(null);
        }
    }
}
