/*
 * Row holder for location messages, whose text is a JSON object with a place name, address,
 * coordinates and zoom. applyStyle copies bubble, name, time and avatar settings from a
 * MessageStyle and must run before bind, which reads nameView's visibility and the stored
 * leftBackground. bind fills time, avatar, name and send status, then parses the location. It
 * loads a static map image into mapView with Glide once the view has its size, and ends by
 * applying the adapter's hidden and edit-mode flags.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DrawableIds;
import unnamed.MessageStyle;
import unnamed.Message2;
import unnamed.StringResources;

public class LocationViewHolder<MESSAGE extends Message2> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.StyleListener {

    /**
     * Picks own-message or others' styling in applyStyle and bind, and gates the send-status views
     * in bind.
     */
    public boolean isSelf;

    public LinearLayout bubbleLayout;
    /**
     * Set by applyStyle for others' rows; bind applies it as the bubble background.
     */
    public Drawable leftBackground;
    public Drawable rightBackground;

    public RoundImageView avatarView;

    public TextView nameView;

    public RoundTextView timeView;

    public TextView statusView;

    public ProgressBar sendingProgress;
    public ImageButton resendButton;

    // 位置视图
    public ImageView mapView;
    public TextView poiNameView;
    public TextView addressView;

    public CheckBox checkBox;
    public ChildClickableLinearLayout checkContainer;

    @Override
    public void applyStyle(MessageStyle style) {
        // Own rows get their bubble at style time, while others' rows only store the drawable,
        // which bind applies.
        if (isSelf) {
            bubbleLayout.setBackground(style.getSelfBubble());
            if (style.isShowSelfName()) {
                nameView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the name's space in the layout, and bind skips setting text for
                // any name that is not VISIBLE.
                nameView.setVisibility(View.INVISIBLE);
            }
        } else {
            leftBackground = style.getLeftBubble();
            rightBackground = style.getRightBubble();
            if (style.isShowOtherName()) {
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.INVISIBLE);
            }
        }

        nameView.setTextSize(style.getNameTextSize());
        nameView.setTextColor(style.getNameTextColor());
        nameView.setPadding(
                style.getNamePaddingLeft(),
                style.getNamePaddingTop(),
                style.getNamePaddingRight(),
                style.getNamePaddingBottom()
        );

        timeView.setTextSize(style.getTimeTextSize());
        timeView.setTextColor(style.getTimeTextColor());
        timeView.setPadding(
                style.getTimePaddingLeft(),
                style.getTimePaddingTop(),
                style.getTimePaddingRight(),
                style.getTimePaddingBottom()
        );
        timeView.setBgCornerRadius(style.getTimeCornerRadius());
        timeView.setBgColor(style.getTimeBackgroundColor());

        // The avatar size is written into the existing layout params and passed back through
        // setLayoutParams so the new size is laid out.
        ViewGroup.LayoutParams avatarLayoutParams = avatarView.getLayoutParams();
        avatarLayoutParams.width = style.getAvatarWidth();
        avatarLayoutParams.height = style.getAvatarHeight();
        avatarView.setLayoutParams(avatarLayoutParams);
        avatarView.setBorderRadius(style.getAvatarRadius());
    }

    @Override
    public void bind(final Message2 message) {

        String time = message.getTimeString();
        // Reset to VISIBLE first so a reused row that had hidden its time can show it again. A
        // null or empty time hides it.
        timeView.setVisibility(View.VISIBLE);
        if (time == null || TextUtils.isEmpty(time)) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setText(time);
        }

        // 设置用户头像
        avatarView.setImageResource(DrawableIds.user_header_default);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Relies on applyStyle having set the visibility; a name that is not visible keeps its
        // earlier text.
        if (nameView.getVisibility() == View.VISIBLE) {
            nameView.setText(message.getFromUser().getDisplayName());
        }

        if (isSelf) {
            // In progress shows the spinner, failure shows the resend button, arrived and read
            // show a status text, and success shows none of the three.
            switch (message.getMessageStatus()) {
                case SEND_GOING:
                    sendingProgress.setVisibility(View.VISIBLE);
                    resendButton.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    sendingProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    resendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case SEND_SUCCEED:
                    sendingProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case SEND_ARRIVED:
                    sendingProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(StringResources.has_been_arrived);
                    break;
                case SEND_LISTENED:
                    sendingProgress.setVisibility(View.GONE);
                    resendButton.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(StringResources.has_been_read);
                    break;
            }
            // A target type of 2 hides the status text whatever the status set above.
            if (message.getTargetType() == 2) {
                statusView.setVisibility(View.GONE);
            }
        } else {
            // Others' rows take the drawable stored by applyStyle; if applyStyle never ran it is
            // null and the bubble loses its background.
            bubbleLayout.setBackground(leftBackground);
        }

        try {
            String messageText = message.getText();
            JSONObject jsonObject = new JSONObject(messageText);

            // getString, getDouble and getInt throw JSONException when a key is missing or has the
            // wrong type, which sends the row to the fallback below.
            final String poiName = jsonObject.getString("poiname");
            String address = jsonObject.getString("address");
            final double latitude = jsonObject.getDouble("latitude");
            final double longitude = jsonObject.getDouble("longitude");
            // The map is requested one zoom level below the stored one, e.g. a stored zoom of 15
            // is sent as 14.
            final int zoom = jsonObject.getInt("zoom") - 1;
            poiNameView.setText(poiName);
            addressView.setText(address);
            // Posting defers the request until after layout, so getWidth and getHeight return the
            // measured size rather than 0 for a row not yet laid out.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    int targetWidth = mapView.getWidth();
                    int targetHeight = mapView.getHeight();
                    // Longitude comes before latitude and the size is width*height, e.g. longitude
                    // 116.4, latitude 39.9 and a 600 by 300 view give location=116.4,39.9 and
                    // size=600*300.
                    String mapUrl = "https://restapi.amap.com/v3/staticmap?key=" +
                            "YOUR_AMAP_KEY" +
                            "&location=" + longitude + "," + latitude +
                            "&zoom=" + zoom +
                            "&size=" + targetWidth + "*" + targetHeight;
                    Glide.with(mapView).load(mapUrl).into(mapView);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure a fixed fallback text replaces the place name and the address is
            // emptied.
            poiNameView.setText("\u8bf7\u66f4\u65b0\u5230\u6700\u65b0\u7248\u672c");
            addressView.setText("");
            // Cancels Glide's request for mapView and clears its image, so a reused row shows no
            // earlier map.
            Glide.with(mapView).clear(mapView);
        }

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // A hidden row gets zero height and GONE so it takes no space; WRAP_CONTENT restores it
        // when a later bind finds the flag cleared.
        if (adapter.isHidden()) {
            layoutParams.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

        // Edit mode is read again on every bind, so a change takes effect as rows are rebound.
        checkBox.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);
        if (adapter.isEditMode()) {
            // In edit mode the container gets false from setChildClickable and a click on it
            // toggles the checkbox. Outside edit mode its listener is removed.
            checkContainer.setChildClickable(false);
            checkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });
        } else {
            checkContainer.setChildClickable(true);
            checkContainer.setOnClickListener(null);
        }

        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Returning true consumes the long press, so the bubble's click listener does not also
        // fire for that press.
        bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    protected LocationViewHolder(View itemView) {
        super(itemView);
    }
}
