/*
 * Shows and closes four modal dialogs over the given context: a call-phone toast, a device sign
 * notice with a move-car variant, an SOS alarm and an exit confirmation. Each dialog also sends
 * the user's choice back. processNotices reads the app's pending notices and routes each one by
 * its action to showToast, showDeviceDialog or showSosDialog. Each show method builds its dialog
 * with MDDialog.Builder, and the view callback stores the views it finds in this object's public
 * fields. Later calls, and the separate binder and listener classes, read and write those fields.
 * The confirm handlers send a stop broadcast or a server reply, cancel notification -1, remove a
 * notice from the app and finish WindowMessageActivity instances.
 */
package com.solrerel.voice.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.ui.WindowMessageActivity;
import com.solrerel.voice.view.CircleImageView;
import com.solrerel.voice.view.MDDialog;
import com.solrerel.voice.wifiassistant.R;

import java.util.Objects;

import unnamed.JsonObject;
import unnamed.JsonParser;
import unnamed.Logger;
import unnamed.SessionId;

public class PopDialogUtil {

    /**
     * The same context reads strings, receives the theme before each build, sends the broadcasts,
     * cancels notifications and is passed to every MDDialog.Builder.
     */
    public final Context context;

    public MDDialog toastDialog;
    public Button toastConfirmButton;
    public TextView toastTitle;
    public TextView toastMessage;
    public CircleImageView toastIcon;
    /**
     * Set after showToast builds a dialog, and cleared by dismissToast or ToastConfirmListener.
     * While it is true, showToast only replaces the title and message text.
     */
    public boolean toastShowing = false;
    public String message = "";

    public MDDialog deviceDialog;
    public TextView ignoreAView;
    public TextView ignoreBView;
    public TextView ignoreCView;
    public TextView iKnowView;
    public LinearLayout connectLayout;
    public Button deviceYesButton;
    public TextView deviceMessage;
    public TextView deviceTitle;
    /**
     * Chooses between updating the open device dialog's views and building a new one.
     * showDeviceDialog sets it after each show, and dismissDeviceDialog, sendReply and
     * sendSignNoticeStop clear it.
     */
    public boolean deviceDialogShowing = false;

    public MDDialog exitDialog;
    public TextView exitTitle;
    public TextView exitMessage;
    public CircleImageView exitIcon;
    public Button exitConfirmButton;
    /**
     * While this is true, showExitDialog ignores further calls. The confirm button and
     * dismissExitDialog reset it.
     */
    public boolean exitShowing = false;

    public MDDialog sosDialog;
    public CheckBox sosCheckBox;
    /**
     * Key of the notice behind the SOS dialog built last, starting at 0. It is compared to spot a
     * repeated request, and it names the notice that is removed when a different SOS replaces this
     * one.
     */
    public long sosMsgId;
    public TextView sosTitle;
    public TextView sosMessage;
    public CircleImageView sosIcon;
    public Button sosConfirmButton;

    public PopDialogUtil(Context context) {
        this.context = context;
    }

    /**
     * Each dismiss method checks for null and isShowing first, so this can be called before any
     * dialog has been built.
     */
    public void dismissAll() {
        dismissToast();
        dismissDeviceDialog();
        dismissSosDialog();
        dismissExitDialog();
    }

    public void dismissToast() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        toastShowing = false;
    }

    public void dismissDeviceDialog() {
        if (deviceDialog != null && deviceDialog.isShowing()) {
            deviceDialog.dismiss();
        }
        deviceDialogShowing = false;
    }

    /**
     * SOS keeps no showing flag; showSosDialog calls sosDialog.isShowing() instead.
     */
    public void dismissSosDialog() {
        if (sosDialog != null && sosDialog.isShowing()) {
            sosDialog.dismiss();
        }
    }

    public void dismissExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        exitShowing = false;
    }

    /**
     * connState 0 means the device is disconnected, 1 means it is lost, and 3 means a move-car
     * request whose JSON carries "codeName". Any other value keeps the previous message field,
     * which starts as "". When the dialog is already open and connState is not 3, only text and
     * visibility change; connState 3 always builds a new dialog, closing any open one. The
     * click handlers keep the dev, json and connState captured when the dialog was first built.
     */
    public void showDeviceDialog(Device dev, int connState, String title, String json) {
        // Relies on the view fields that the last built dialog's bindView filled in, so the click
        // handlers from that build stay attached.
        if (deviceDialogShowing && connState != 3) {
            switch (connState) {
                case 0:
                    message = context.getString(R.string.ble_dev_disconnected_reminder);
                    connectLayout.setVisibility(View.GONE);
                    deviceYesButton.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    message = context.getString(R.string.dialog_lost_msg);
                    connectLayout.setVisibility(View.VISIBLE);
                    deviceYesButton.setVisibility(View.GONE);
                    break;
                // 3 为挪车请求
                case 3:
                    try {
                        JsonObject jsonObject = JsonParser.parseObject(json);
                        String coder = jsonObject.getString("codeName");
                        message = context.getString(R.string.str_move_car_request_content, coder);
                    } catch (Exception e) {
                        message = context.getString(R.string.str_move_car_request_content, "");
                    }
                    deviceYesButton.setVisibility(View.GONE);
                    break;
            }
            deviceTitle.setText(title);
            deviceMessage.setText(message);
        } else {
            if (deviceDialog != null && deviceDialog.isShowing()) {
                deviceDialog.dismiss();
            }
            // The theme is set on the context before the builder inflates content_dialog, so the
            // dialog views use AppTheme.
            context.setTheme(R.style.AppTheme);
            // The move-car views (labels, reply box) are set only here at build time, so a
            // connState 3 call always builds a new dialog.
            deviceDialog = new MDDialog.Builder(context)
                    .setContentView(R.layout.content_dialog)
                    .setViewCallback(new MDDialog.ViewCallback() {
                                @Override
                                public void bindView(View view) {
                                    deviceTitle = view.findViewById(R.id.tv_title);
                                    deviceMessage = view.findViewById(R.id.title0);
                                    ignoreAView = view.findViewById(R.id.tv_ignorea);
                                    ignoreBView = view.findViewById(R.id.tv_ignoreb);
                                    ignoreCView = view.findViewById(R.id.tv_ignorec);
                                    iKnowView = view.findViewById(R.id.tv_iknow);
                                    connectLayout = view.findViewById(R.id.layout_connect);
                                    deviceYesButton = view.findViewById(R.id.btn_yes);

                                    // Move-car only: the three ignore views become arrival-time
                                    // replies, iKnowView becomes a refusal, and the free-text
                                    // reply box is shown.
                                    if (connState == 3) {
                                        ignoreAView.setText(R.string.str_move_car_10_min_arrive);
                                        ignoreBView.setText(R.string.str_move_car_20_min_arrive);
                                        ignoreCView.setText(R.string.str_move_car_30_min_arrive);
                                        iKnowView.setText(R.string.str_move_car_i_will_not);

                                        ConstraintLayout cl_custom_content = view.findViewById(R.id.cl_custom_content);
                                        cl_custom_content.setVisibility(View.VISIBLE);
                                        EditText editText = view.findViewById(R.id.edit_text);
                                        final TextView tv_reply = view.findViewById(R.id.tv_reply);
                                        // Reply starts disabled, and the watcher enables it only
                                        // while the box holds at least one character, so an empty
                                        // reply can't be sent.
                                        tv_reply.setEnabled(false);
                                        editText.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                tv_reply.setEnabled( editText.getText().length() > 0 );
                                            }
                                        });
                                        // Adds a replyText field to the parsed request JSON and
                                        // sends it as choice 9. If parsing fails the error is only
                                        // logged, sendReply is not reached, and the dialog stays
                                        // open.
                                        tv_reply.setOnClickListener(v -> {
                                            String customContent = editText.getText().toString();
                                            try {
                                                JsonObject jsonObject = JsonParser.parseObject(json);
                                                jsonObject.put("replyText", customContent);
                                                sendReply(jsonObject.toJsonString(), 9);
                                            } catch (Exception e) {
                                                Logger.log(e.toString());
                                            }
                                        });
                                    }

                                    // With connState 3 the three ignore views send reply choices
                                    // 1, 2 and 3. Otherwise they broadcast a sign-notice stop with
                                    // ignoreTime 2, 10 and 30 and isIknow false.
                                    ignoreAView.setOnClickListener(v -> {
                                        if (connState == 3) {
                                            sendReply(json, 1);
                                        } else {
                                            sendSignNoticeStop(dev, 2, false);
                                        }
                                    });
                                    ignoreBView.setOnClickListener(v -> {
                                        if (connState == 3) {
                                            sendReply(json, 2);
                                        } else {
                                            sendSignNoticeStop(dev, 10, false);
                                        }
                                    });
                                    ignoreCView.setOnClickListener(v -> {
                                        if (connState == 3) {
                                            sendReply(json, 3);
                                        } else {
                                            sendSignNoticeStop(dev, 30, false);
                                        }
                                    });
                                    // Sends choice 0 for move-car; otherwise it broadcasts a stop
                                    // with ignoreTime 0 and isIknow true.
                                    iKnowView.setOnClickListener(v -> {
                                        if (connState == 3) {
                                            sendReply(json, 0);
                                        } else {
                                            sendSignNoticeStop(dev, 0, true);
                                        }
                                    });

                                    // Broadcasts a stop with ignoreTime 0 and isIknow false.
                                    // connState 1 and 3 hide this button.
                                    deviceYesButton.setOnClickListener(v -> {
                                        sendSignNoticeStop(dev, 0, false);
                                    });

                                    // Applies the same text and visibility rules as the update
                                    // branch, this time to the views just found.
                                    switch (connState) {
                                        case 0:
                                            message = context.getString(R.string.ble_dev_disconnected_reminder);
                                            connectLayout.setVisibility(View.GONE);
                                            deviceYesButton.setVisibility(View.VISIBLE);
                                            break;

                                        case 1:
                                            message = context.getString(R.string.dialog_lost_msg);
                                            connectLayout.setVisibility(View.VISIBLE);
                                            deviceYesButton.setVisibility(View.GONE);
                                            break;
                                        case 3:
                                            // If parsing the json or reading codeName throws, the
                                            // string is formatted with an empty name.
                                            try {
                                                JsonObject jsonObject = JsonParser.parseObject(json);
                                                String coder = jsonObject.getString("codeName");
                                                message = context.getString(R.string.str_move_car_request_content, coder);
                                            } catch (Exception e) {
                                                message = context.getString(R.string.str_move_car_request_content, "");
                                            }
                                            deviceYesButton.setVisibility(View.GONE);
                                            break;
                                    }

                                    deviceTitle.setText(title);
                                    deviceMessage.setText(message);
                                }
                            }
                    )
                    .setShowTitle(false)
                    .setShowButtons(false)
                    .setButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendSignNoticeStop(dev, 0, false);
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .create();
        }
        // Runs on both branches; on the update branch the dialog is already open.
        deviceDialog.show();
        deviceDialogShowing = true;
    }

    public boolean processNotices() {
        LongSparseArray<NoticeBean> notices = EvdenexIMApp.getInstance().getNotices();
        // Becomes true once any notice matches one of the three handled actions. A notice with any
        // other action is left in the store and nothing here shows it.
        boolean result = false;
        if (notices != null && notices.size() > 0) {
            for (int i = 0; i < notices.size(); i++) {
                NoticeBean notice = notices.valueAt(i);
                int connState = notice.getType();
                int toastType = notice.getToastType();
                String title = notice.getTitle();
                String message = notice.getMessage();
                String intentAction = notice.getAction();
                Device dev = notice.getDevice();

                // Without a login token, each notice except the token-timeout one is removed from
                // the app's store instead of being shown.
                if (TextUtils.isEmpty(EvdenexIMApp.getInstance().token) &&
                        !Objects.equals(intentAction, "com.solrerel.voice.derived.msgservice.token.outtime")) {
                    EvdenexIMApp.getInstance().removeNotice(notice.getKey());
                    continue;
                }

                // 依对不同的 intentAction 执行不同操作。
                switch (intentAction) {
                    case "com.solrerel.voice.derived.msgservice.call.phone":
                        showToast(toastType, dev, title, message);
                        result = true;
                        break;
                    case "com.solrerel.voice.derived.msgservice.sign.notice":
                        // The notice message is passed as the json argument, which the move-car
                        // case parses for codeName.
                        showDeviceDialog(dev, connState, title, message);
                        result = true;
                        break;
                    case "com.solrerel.voice.derived.msgservice.sos.dialog":
                        // The notice key becomes the SOS id, and the notice type is passed as
                        // toastType; SosDialogBinder checks it for 1.
                        showSosDialog(notice.getKey(), title, message, connState);
                        result = true;
                        break;
                }
            }
        }

        return result;
    }

    public void showToast(int toastType, Device dev, String title, String message) {
        // An open toast only gets new text. This call's toastType and dev are not stored, so the
        // confirm button still reports the values the dialog was built with.
        if (toastShowing) {
            toastTitle.setText(title);
            toastMessage.setText(message);
        } else {
            // Without a device nothing is shown and toastShowing stays false; ToastDialogBinder
            // needs the device address for the icon.
            if (dev == null) return;
            context.setTheme(R.style.AppTheme);
            toastDialog = new MDDialog.Builder(context)
                    .setContentView(R.layout.content_toast)
                    .setViewCallback(new ToastDialogBinder(this, dev, toastType, title, message))
                    .setShowTitle(false)
                    .setCancelable(false)
                    .create();
            toastDialog.show();
            toastShowing = true;
        }
    }

    public void showExitDialog(String title, String message) {
        // A second request while the dialog is open is dropped, along with its title and message.
        if (exitShowing) {
            return;
        }
        context.setTheme(R.style.AppTheme);
        exitDialog = new MDDialog.Builder(context)
                .setContentView(R.layout.content_toast)
                .setViewCallback(new MDDialog.ViewCallback() {
                    @Override
                    public void bindView(View view) {
                        exitIcon = view.findViewById(R.id.circleImg);
                        exitIcon.setVisibility(View.GONE);
                        exitTitle = view.findViewById(R.id.tv_title);
                        exitTitle.getPaint().setFakeBoldText(true);
                        exitTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        exitMessage = view.findViewById(R.id.title0);
                        exitConfirmButton = view.findViewById(R.id.btn_yes);

                        exitConfirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.dismiss();
                                // The exit broadcast carries only its action and no extras.
                                sendExitApp();
                                NotificationUtils.cancelNotification(context, -1);
                                EvdenexIMApp.getInstance().removeNotice(1L);
                                exitShowing = false;
                                EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
                            }
                        });
                        exitConfirmButton.setText(R.string.common_confirm);

                        exitTitle.setText(title);
                        exitMessage.setText(message);
                        exitMessage.setGravity(Gravity.START);
                        exitIcon.setImageResource(R.mipmap.ic_launcher);
                    }
                })
                .setShowTitle(false)
                .setCancelable(false)
                .create();
        exitDialog.show();
        exitShowing = true;
    }

    public void showSosDialog(long sosMsgId, String title, String message, int toastType) {
        if (this.sosMsgId == sosMsgId && sosDialog != null && sosDialog.isShowing()) {
            // 已经在显示中。返回！
            return;
        }

        // 不在显示中。先看有没有已存在的，将其关闭。
        if (sosDialog != null && sosDialog.isShowing()) {
            sosDialog.dismiss();
            // 把旧的 SOS 取消掉。
            EvdenexIMApp.getInstance().removeNotice(this.sosMsgId);
        }

        // 保存并显示用户指定的 sos 对话框来！
        this.sosMsgId = sosMsgId;
        context.setTheme(R.style.AppTheme);
        // The binder captures this call's id, title, message and type, and fills the shared sos
        // fields when the view is bound.
        sosDialog = new MDDialog.Builder(context)
                .setContentView(R.layout.content_toast)
                .setViewCallback(new SosDialogBinder(this, sosMsgId, title, toastType, message))
                .setShowTitle(false)
                .setCancelable(false)
                .create();
        sosDialog.show();
    }

    /**
     * Puts the choice as a string under "text" in the parsed request JSON and sends it to the
     * server as a WeChatAppletAck message. For example, choice 2 with {"codeName":"A"} sends that
     * object with "text":"2" added.
     */
    public final void sendReply(String dataObj, int choiceIndex) {
        try {
            String textObj = String.valueOf(choiceIndex);
            JsonObject jsonObject = JsonParser.parseObject(dataObj);
            jsonObject.put("text", textObj);
            Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder();
            // The source is the logged-in account's uid; any exception while building the message
            // is caught and logged, and nothing is sent.
            long selfId = EvdenexIMApp.getInstance().getAccount().getUidLong();

            builder.setSourceId(selfId);
            builder.setTargetType(Payload.EvdenexMsg.TargetType.ToServer);
            // A fresh session id is made for each reply and stored as its two long halves.
            SessionId sessionId = SessionId.create();
            builder.setSessionIdLeast(sessionId.getLeast());
            builder.setSessionIdMost(sessionId.getMost());
            builder.setTimeStamp(System.currentTimeMillis());
            builder.setPayloadType(Payload.EvdenexMsg.PayloadType.WeChatAppletAck);
            String base64ed = jsonObject.toJsonString();

            MessageSender.dispatchBuilderMessage(base64ed, builder, null);
        } catch (Exception e) {
            Logger.log(e.toString());
        } finally {
            // 会话结束，需将通知去除!!!!!!
            NotificationUtils.cancelNotification(context, -1);
            EvdenexIMApp.getInstance().removeNotice(5L);

            // The finally cleanup runs even when parsing or sending failed, so one tap always
            // closes the device dialog and its activity and clears notice 5.
            if (deviceDialog != null) {
                deviceDialog.dismiss();
            }
            EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
            deviceDialogShowing = false;
            EvdenexIMApp.getInstance().hasInitialized = false;
        }
    }

    /**
     * Used by the device dialog outside move-car. ignoreVal goes out as ignoreTime (0, 2, 10 or 30
     * from the handlers), and isIknow is true only from iKnowView.
     */
    public final void sendSignNoticeStop(Device dev, int ignoreVal, boolean isIknow) {
        Intent intent = new Intent();
        intent.setAction("com.solrerel.voice.derived.msgservice.sign.notice.stop");
        intent.putExtra("dev", dev);
        intent.putExtra("isIknow", isIknow);
        intent.putExtra("ignoreTime", ignoreVal);
        context.sendBroadcast(intent);
        // 会话结束，需将通知去除!!!!!!
        NotificationUtils.cancelNotification(context, -1);
        // Notice key 2 is removed whichever device the dialog was for.
        EvdenexIMApp.getInstance().removeNotice(2L);
        if (deviceDialog != null) {
            deviceDialog.dismiss();
        }
        deviceDialogShowing = false;
        EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
    }

    /**
     * Only broadcasts; SosConfirmListener does the dismissing and cleanup. The checkbox state
     * travels in the doNotReceiveAlarm extra.
     */
    public final void sendSosStop(long sosMsgId, String title, boolean receiveSosAlert) {
        Intent intent = new Intent();
        intent.setAction("com.solrerel.voice.derived.msgservice.sos.dialog.stop");
        intent.putExtra("sosMsgId", sosMsgId);
        intent.putExtra("sosTitle", title);
        intent.putExtra("doNotReceiveAlarm", receiveSosAlert);
        context.sendBroadcast(intent);
    }

    /**
     * Extras use the keys tostType and dev. ToastConfirmListener passes the values captured when
     * the toast was built.
     */
    public final void sendCallPhoneStop(int toastType, Device dev) {
        Intent intent = new Intent();
        intent.setAction("com.solrerel.voice.derived.msgservice.call.phone.stop");
        intent.putExtra("tostType", toastType);
        intent.putExtra("dev", dev);
        context.sendBroadcast(intent);
    }

    public final void sendExitApp() {
        Intent intent = new Intent();
        intent.setAction("com.solrerel.voice.derived.msgservice.exitApp");
        context.sendBroadcast(intent);
    }
}
