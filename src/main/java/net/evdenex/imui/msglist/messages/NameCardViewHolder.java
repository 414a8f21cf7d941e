/*
 * Fills and styles a chat row whose message text is a JSON object holding a card's id and name.
 * applyStyle copies sizes, colors, paddings and bubble drawables from a MessageStyle onto the
 * views. For incoming rows it also stores a normal and an offline bubble background in fields that
 * bind later chooses between for each message. bind sets the time, sender, delivery status and
 * card content, then reads the adapter's hidden and select-mode flags. applyStyle must run before
 * bind, because bind fills the sender name only if applyStyle made it visible, and it reads the
 * stored backgrounds.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DrawableIds;
import unnamed.Message2;
import unnamed.MessageStyle;
import unnamed.StringResources;

public class NameCardViewHolder<MESSAGE extends Message2> extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.StyleListener {

    public FrameLayout contentFrame;
    public RoundImageView avatar;
    public RoundTextView timeView;
    public TextView displayNameText;
    public ImageButton resendButton;
    public ProgressBar sendProgress;
    public LinearLayout bubbleLayout;
    /**
     * Both applyStyle and bind branch on this flag, so it must hold its final value before either
     * is called.
     */
    public boolean isOutgoing;
    /**
     * Filled by applyStyle for incoming rows only; bind uses offlineBackground when the message
     * reports offline and this one otherwise.
     */
    public Drawable normalBackground;
    public Drawable offlineBackground;
    public CheckBox checkBox;
    public ChildClickableLinearLayout clickableLayout;
    public TextView statusText;

    public TextView nameText;
    public TextView idText;
    public RoundImageView cardAvatar;

    protected NameCardViewHolder(View itemView) {
        super(itemView);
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

        avatar.setImageResource(DrawableIds.user_header_default);

        // This visibility is whatever applyStyle set from the style's show-name flags, so the text
        // is filled only when it will be seen.
        if (displayNameText.getVisibility() == View.VISIBLE) {
            displayNameText.setText(message.getFromUser().getDisplayName());
        }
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
                    resendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // no action
                        }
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
        } else {
            // Incoming rows choose the bubble for each message because the offline flag differs
            // between messages, while outgoing rows keep the send bubble set once in applyStyle.
            bubbleLayout.setBackground(message.isOffline() ? offlineBackground : normalBackground);
        }

        // bind content
        try {
            String content = message.getText();
            // The content is expected to be an object with the keys nmIdStr, nameStr and imageStr;
            // non-JSON text or a missing key throws JSONException and lands in the catch below.
            JSONObject jsonObject = new JSONObject(content);
            String idStr = jsonObject.getString("nmIdStr");
            String nameStr = jsonObject.getString("nameStr");
            String imageStr = jsonObject.getString("imageStr");
            nameText.setText(nameStr);
            idText.setText(idStr);
            cardAvatar.setImageResource(DrawableIds.user_header_default);

        } catch (JSONException e) {
            // On failure nameText shows the fallback, and idText and cardAvatar are cleared, so
            // nothing from a reused row is left behind.
            e.printStackTrace();
            nameText.setText("请更新到最新版本");
            idText.setText("");
            cardAvatar.setImageDrawable(null);
        }

        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Hidden rows are set to zero height as well as GONE so they take no space in the list;
        // otherwise the height goes back to wrap content, which a recycled row that was hidden
        // before needs.
        if (adapter.isItemHidden()) {
            params.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

        checkBox.setVisibility(adapter.isSelectMode() ? View.VISIBLE : View.GONE);

        // In select mode the children stop taking clicks, so a tap anywhere on the row reaches
        // this layout and flips the checkbox; outside select mode, child clicks are restored and
        // the row listener is removed.
        if (adapter.isSelectMode()) {
            clickableLayout.setChildClickable(false);
            clickableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });
        } else {
            clickableLayout.setChildClickable(true);
            clickableLayout.setOnClickListener(null);
        }

        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action
            }
        });

        // Returning true marks the long press as consumed, so it is not also treated as a plain
        // click.
        bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action
            }
        });
    }

    @Override
    public void applyStyle(MessageStyle holderStyle) {
        // The width is the maximum width scaled by the ratio and truncated to int; for example,
        // 601 × 0.75 = 450.75 becomes 450.
        contentFrame.getLayoutParams().width = (int) (holderStyle.getContentFrameMaxWidth()
                * holderStyle.getContentFrameWidthRatio());
        if (isOutgoing) {
            bubbleLayout.setBackground(holderStyle.getSendBubbleDrawable());
            if (holderStyle.isShowSenderDisplayName()) {
                displayNameText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the name's space in the layout, so rows keep the same shape
                // whether or not names are shown.
                displayNameText.setVisibility(View.INVISIBLE);
            }
        } else {
            normalBackground = holderStyle.getReceiveBubbleDrawable();
            offlineBackground = holderStyle.getReceiveOfflineBubbleDrawable();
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

        // The avatar's size comes from the style and is written back through setLayoutParams so
        // the new size is applied.
        ViewGroup.LayoutParams params = avatar.getLayoutParams();
        params.width = holderStyle.getAvatarWidth();
        params.height = holderStyle.getAvatarHeight();
        avatar.setLayoutParams(params);
        avatar.setBorderRadius(holderStyle.getAvatarRadius());
    }
}
