/*
 * Binds one voice message to a chat row and drives its playback and selection UI. applyStyle
 * copies date, name, avatar and bubble styling from a MessageStyle into the views and into icon
 * and background fields, taking only the send or the receive branch according to isSend. bind then
 * reads those fields to set the time label, a duration-scaled bubble width, the background, the
 * send status or unread marker, and the playing or idle look. Playback is shared through
 * voicePlayer, keyed by the message session id: the row whose id equals getCurrentKey shows the
 * stop icon and seek bar, and a bubble click toggles that key. bind relies on applyStyle having
 * run first, and both rely on isSend being set before either is called.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

import unnamed.MessageStyle;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.Message2;
import unnamed.VoicePlayManager;
import unnamed.StringResources;

public class VoiceViewHolder<MESSAGE extends Message2>
        extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.StyleListener {

    public ImageView unreadIcon;
    /**
     * Picks the send or receive branch in both methods, so it must be set before applyStyle fills
     * the matching background and icon fields.
     */
    public boolean isSend;
    public Drawable sendBackground;
    public Drawable receiveBackground;
    public Drawable sendOfflineBackground;
    public Drawable receiveOfflineBackground;
    public Drawable sendVoiceMailBackground;
    public Drawable receiveVoiceMailBackground;
    public ProgressBar sendProgress;
    public ImageButton retryButton;
    public TextView statusText;
    public RoundTextView timeText2;
    public TextView nameText;
    public RoundImageView avatar;
    public TextView voiceBubble;
    public ImageView voiceIcon;
    public TextView durationText;
    public ImageView playStateIcon;
    public SeekBar seekBar;
    /**
     * Shared player that tracks which session id is playing, holds the views bound to it, and also
     * keeps the set of ids whose checkbox is ticked in select mode.
     */
    public VoicePlayManager voicePlayer;
    public CheckBox selectCheckBox;
    public ChildClickableLinearLayout selectContainer;
    public int sendVoiceIcon;
    public int receiveVoiceIcon;
    /**
     * Set by applyStyle to the send or receive play/stop drawable; bind shows playIconRes while
     * idle and stopIconRes while this row is the current one.
     */
    public int playIconRes;
    public int stopIconRes;
    public int sendPlayingAnimation;
    public int receivePlayingAnimation;
    /**
     * Animation started while the media path is "ready_voice"; it is kept here so a later bind of
     * a received row can stop it and release it.
     */
    public AnimationDrawable playingAnimation;

    protected VoiceViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void applyStyle(final MessageStyle style) {
        //customize time style
        timeText2.setTextSize(style.getDateTextSize());
        timeText2.setTextColor(style.getDateTextColor());
        timeText2.setPadding(style.getDatePaddingLeft(),
                style.getDatePaddingTop(),
                style.getDatePaddingRight(),
                style.getDatePaddingBottom());
        timeText2.setBgCornerRadius(style.getDateBgCornerRadius());
        timeText2.setBgColor(style.getDateBgColor());

        //customize play icon style
        sendVoiceIcon=style.getSendVoiceDrawable();
        receiveVoiceIcon=style.getReceiveVoiceDrawable();
        sendPlayingAnimation=style.getPlaySendVoiceAnim();
        receivePlayingAnimation=style.getPlayReceiveVoiceAnim();
        // Only the backgrounds for this row's side are filled; the other side's fields stay unset
        // and bind never reads them for this row.
        if (isSend) {
            //customize bubble style
            sendBackground=style.getSendBubbleDrawable();
            sendOfflineBackground=style.getSendOfflineBubbleDrawable();
            sendVoiceMailBackground=style.getSendVoiceMailBubbleDrawable();
            voiceIcon.setImageResource(sendVoiceIcon);
            // A style that gives no progress drawable leaves the progress bar's existing drawable
            // in place.
            if(style.getSendingProgressDrawable()!=null) {
                sendProgress.setProgressDrawable(style.getSendingProgressDrawable());
            }
            if(style.getSendingIndeterminateDrawable()!=null) {
                sendProgress.setIndeterminateDrawable(style.getSendingIndeterminateDrawable());
            }
            //customize name style
            if(style.getShowSenderDisplayName()) {
                // INVISIBLE rather than GONE keeps the name's space, so hiding it does not shift
                // the bubble; bind only sets the name text when it is VISIBLE.
                nameText.setVisibility(View.VISIBLE);
            }else {
                nameText.setVisibility(View.INVISIBLE);
            }
            playIconRes = DrawableIds.ic_send_voice_play;
            stopIconRes = DrawableIds.ic_send_voice_stop;
        }else{
            receiveBackground=style.getReceiveBubbleDrawable();
            receiveOfflineBackground=style.getReceiveOfflineBubbleDrawable();
            receiveVoiceMailBackground=style.getReceiveVoiceMailBubbleDrawable();
            voiceIcon.setImageResource(receiveVoiceIcon);
            //customize name style
            if(style.getShowReceiverDisplayName()) {
                nameText.setVisibility(View.VISIBLE);
            }else {
                nameText.setVisibility(View.INVISIBLE);
            }
            playIconRes = DrawableIds.ic_receive_voice_play;
            stopIconRes = DrawableIds.ic_receive_voice_stop;
        }

        //customize name text style
        nameText.setTextSize(style.getDisplayNameTextSize());
        nameText.setTextColor(style.getDisplayNameTextColor());
        nameText.setPadding(style.getDisplayNamePaddingLeft(),
                style.getDisplayNamePaddingTop(),
                style.getDisplayNamePaddingRight(),
                style.getDisplayNamePaddingBottom());
        ViewGroup.LayoutParams params = avatar.getLayoutParams();
        params.width = style.getAvatarWidth();
        params.height = style.getAvatarHeight();
        avatar.setLayoutParams(params);
        avatar.setBorderRadius(style.getAvatarRadius());
        // Hands both idle icons to the player, which needs them to put a row back to idle when
        // playback stops there.
        voicePlayer.setIconRes(sendVoiceIcon, receiveVoiceIcon);
    }

    @Override
    public void bind(final Message2 message) {
        //自定义时间气泡UI
        String time = message.getTimeString();
        // The row is recycled, so the time label is made visible again before it is hidden for a
        // null or empty time string.
        timeText2.setVisibility(View.VISIBLE);
        if (null == time || TextUtils.isEmpty(time)) {
            timeText2.setVisibility(View.GONE);
        } else {
            timeText2.setText(time);
        }

        avatar.setImageResource(DrawableIds.user_header_default);

        long duration = message.getDuration();
        // Duration is whole seconds with the second symbol appended, so 12 becomes "12" followed
        // by that symbol.
        String durationString = duration + context.getString(StringResources.aurora_symbol_second);
        // Extra 10 dp of padding converted to pixels; at a density of 2 this is 20 px.
        float add=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        //通用公式：width=(A+Bx+Cx^2+padding)*scale
        //A=75.214, B=4.526, C=-0.04
        //x=duration
        int width=(int) ((int) (-0.04*duration*duration+duration*4.526+75.214+add)*scale);
        // Caps the bubble at 70% of the screen width, for example 756 px on a 1080 px wide screen.
        if (width > context.getResources().getDisplayMetrics().widthPixels * 0.7)
            width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
        voiceBubble.setWidth(width);

        // 接收录音端时长为空
        if (message.getMediaFilePath() != null && message.getMediaFilePath().equals("ready_voice"))
            durationString = "";
        // 设置语音时长
        durationText.setText(durationString);
        if (nameText.getVisibility() == View.VISIBLE) {
            nameText.setText(message.getFromUser().getDisplayName());
        }
        if (isSend) {
            // Background priority is voice mail type first, then offline, then the normal bubble.
            voiceBubble.setBackground(message.getType() == Message2.MessageType.SEND_VOICE_MAIL.ordinal() ? sendVoiceMailBackground : message.isOffline() ? sendOfflineBackground : sendBackground);
            // Statuses not listed here leave the progress, retry and status views as the previous
            // bind left them.
            switch (message.getMessageStatus()) {
                case SEND_GOING:
                    sendProgress.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    sendProgress.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case SEND_SUCCEED:
                    sendProgress.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    break;
                case SEND_ARRIVED:
                    sendProgress.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(StringResources.has_been_arrived);
                    break;
                case SEND_LISTENED:
                    sendProgress.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    // "Listened" is shown only for voice mail or offline messages; otherwise a
                    // listened message still reads as arrived.
                    statusText.setText(message.getType() == Message2.MessageType.SEND_VOICE_MAIL.ordinal() || message.isOffline() ? StringResources.has_been_listened : StringResources.has_been_arrived);
                    break;
            }
            // Runs after the switch, so a target type of 2 hides the status text whatever the
            // status set.
            if (message.getTargetType() == 2) {
                //如果则由群发消息将记录不再回执信息
                statusText.setVisibility(View.GONE);
            }
        } else {
            // The unread marker is reset to hidden, then shown again for any received status other
            // than RECEIVE_LISTENED.
            retryButton.setVisibility(View.GONE);
            unreadIcon.setVisibility(View.GONE);

            voiceBubble.setBackground(message.getType() == Message2.MessageType.RECEIVE_VOICE_MAIL.ordinal() ? receiveVoiceMailBackground : message.isOffline() ? receiveOfflineBackground : receiveBackground);

            if (message.getMessageStatus() != Message2.MessageStatus.RECEIVE_LISTENED) {
                unreadIcon.setVisibility(View.VISIBLE);
            }
        }


        //设置语音播放回调
        if (voicePlayer.getCurrentKey().equals(message.getSessionId())) { //播放

            // 在播放当前消息时，点击其他消息，将前一个正在播放的停止掉
            voicePlayer.stopAnimation();
            voicePlayer.setCallback(message);
            voiceIcon.setTag(ViewIds.aurora_tv_voice_length, durationText);
            voiceIcon.setTag(ViewIds.iv_play_state, playStateIcon);
            voiceIcon.setTag(ViewIds.voice_seek_bar, seekBar);


            voicePlayer.bindView(message.getSessionId(), voiceIcon);
            // In the playing look the voice icon and duration are swapped for the stop icon and
            // the seek bar.
            voiceIcon.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            playStateIcon.setImageResource(stopIconRes);
            seekBar.setVisibility(View.VISIBLE);

            if (null != unreadIcon) unreadIcon.setVisibility(View.GONE);
            // Binding a received message that is playing also marks the model listened, so this bind
            // changes the message itself, not only the view.
            if (!isSend) message.setMessageStatus(Message2.MessageStatus.RECEIVE_LISTENED);
        } else {
            // Idle look: the side's voice icon, the duration, the play icon, and no seek bar.
            if (isSend) {
                voiceIcon.setImageResource(sendVoiceIcon);
            } else {
                voiceIcon.setImageResource(receiveVoiceIcon);
            }
            voiceIcon.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            playStateIcon.setImageResource(playIconRes);
            seekBar.setVisibility(View.GONE);
        }

        // 接收端录音
        if (message.getMediaFilePath() != null && message.getMediaFilePath().equals("ready_voice")) {
            // Same session-keyed binding as the playing branch, then the side's playing animation
            // is shown on voiceIcon.
            voicePlayer.stopAnimation();
            voicePlayer.setCallback(message);
            voicePlayer.bindView(message.getSessionId(), voiceIcon);
            if (isSend) {
                voiceIcon.setImageResource(sendPlayingAnimation);
            } else {
                voiceIcon.setImageResource(receivePlayingAnimation);
            }
            // The animation resource must inflate to an AnimationDrawable, or this cast throws
            // ClassCastException.
            playingAnimation = (AnimationDrawable) voiceIcon.getDrawable();
            playingAnimation.start();
        } else { // 接收完毕
            // Only received rows stop a leftover animation here; for sent rows playingAnimation is
            // left as it was.
            if (!isSend) {
                if(playingAnimation!=null) {
                    playingAnimation.stop();
                    playingAnimation=null;
                }
            }

            voiceBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap first stops any running animation and points the callback at this
                    // message, then toggles on whether this row is the current key.
                    voicePlayer.stopAnimation();
                    voicePlayer.setCallback(message);

                    if (voicePlayer.getCurrentKey().equals(message.getSessionId())) {
                        // Tapping the playing row clears the current key with "" and restores the
                        // idle look.
                        voicePlayer.setCurrent("", isSend);
                        // 停止当前播放
                        if (isSend) {
                            voiceIcon.setImageResource(sendVoiceIcon);
                        } else {
                            voiceIcon.setImageResource(receiveVoiceIcon);
                        }
                        voiceIcon.setVisibility(View.VISIBLE);
                        durationText.setVisibility(View.VISIBLE);
                        playStateIcon.setImageResource(playIconRes);
                        seekBar.setVisibility(View.GONE);
                    } else {
                        // Makes this row current, rebinds its views to the player, and resets the
                        // seek bar to 0 before showing it.
                        voicePlayer.setCurrent(message.getSessionId(), isSend);
                        // 播放其他
                        voiceIcon.setTag(ViewIds.aurora_tv_voice_length, durationText);
                        voiceIcon.setTag(ViewIds.iv_play_state, playStateIcon);
                        voiceIcon.setTag(ViewIds.voice_seek_bar, seekBar);

                        voicePlayer.bindView(message.getSessionId(), voiceIcon);
                        voiceIcon.setVisibility(View.GONE);
                        durationText.setVisibility(View.GONE);
                        playStateIcon.setImageResource(stopIconRes);
                        seekBar.setProgress(0);
                        seekBar.setVisibility(View.VISIBLE);
                    }

                    // 设置语音消息为已听状态
                    if (!isSend) {
                        unreadIcon.setVisibility(View.GONE);
                        message.setMessageStatus(Message2.MessageStatus.RECEIVE_LISTENED);
                    }
                }
            });
        }
        selectCheckBox.setVisibility(adapter.isSelectMode() ? View.VISIBLE : View.GONE);
        // 勾选布局生效
        if (adapter.isSelectMode()) {
            // With children not clickable, taps go to the container and toggle selection instead
            // of playing the voice.
            selectContainer.setChildClickable(false);
            selectContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCheckBox.toggle();
                    if (selectCheckBox.isChecked()) {
                        voicePlayer.markPlayed(message.getSessionId());
                    } else {
                        voicePlayer.unmarkPlayed(message.getSessionId());
                    }
                }
            });

            selectCheckBox.setChecked(voicePlayer.isPlayed(message.getSessionId()));
        } else {
            // Leaving select mode unticks the box, gives clicks back to the children and removes
            // the container handler.
            selectCheckBox.setChecked(false);
            selectContainer.setChildClickable(true);
            selectContainer.setOnClickListener(null);
        }

        voiceBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no further long-click handling runs.
                return true;
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
