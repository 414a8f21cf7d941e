/*
 * Handles the server reply to a friend request. On code 100 it parses the returned user and, on
 * the shared executor, stores that user. It then writes a received text message with the incoming
 * message's ids, sends a receipt, saves a recent-chat row, and signals listeners. The accepted
 * flag only chooses the message text. Any other code stores nothing and only shows the status
 * text.
 */
package com.solrerel.voice.network;

import android.content.Context;

import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.wifiassistant.R;

import unnamed.ExecutorHolder2;
import unnamed.JsonParser;
import unnamed.Message2;
import unnamed.ToastUtil;

import android.content.Intent;

public class AddFriendCallback extends DefaultNetCallback {
    private final NetWorkerService service;
    /**
     * Incoming message whose session id, source and target ids and timestamp are copied into the
     * stored chat message and the receipt.
     */
    private final Payload.EvdenexMsg msg;
    /**
     * Chooses the stored text: true uses the friend record's apply info or the accept string,
     * false uses the add-success string.
     */
    private final boolean accepted;

    public AddFriendCallback(NetWorkerService service, Context context, Payload.EvdenexMsg msg, boolean accepted) {
        super(context);
        this.service = service;
        this.msg = msg;
        this.accepted = accepted;
    }

    @Override
    public void onSuccessDetail(int errorCode, String status, final String result, long timeStamp, final String data) {
        super.onSuccessDetail(errorCode, status, result, timeStamp, data);
        // Only code 100 counts as success. The parsing and every database write after it run on
        // the executor, not in this callback.
        if (errorCode == 100) {
            ExecutorHolder2.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    UserBean rUser = JsonParser.fromJson(data, UserBean.class);
                    // The icon is copied into the avatar before the user is saved, so the stored
                    // user, the message and the recent row all carry the same avatar value.
                    rUser.setAvatar(rUser.getIcon());
                    service.getDbManager(service).getUserDao().saveUser(rUser);

                    ///////////////// 更新聊天记录 ///////////////
                    EvdenexMsgBean offLineMsg = new EvdenexMsgBean();
                    offLineMsg.setMsgId(msg.getSessionIdLeast());
                    offLineMsg.setTargetid(msg.getTargetId());
                    offLineMsg.setSourceid(msg.getSourceId());
                    // Target type is reduced to two values: 2 stays 2, and any other value, such
                    // as 0 or 3, becomes 1.
                    offLineMsg.setTargettype(msg.getTargetTypeValue() == 2 ? 2 : 1);
                    offLineMsg.setSessionid(msg.getSessionId());
                    offLineMsg.setTimestamp(msg.getTimeStamp());
                    offLineMsg.setPayloadtype(4);
                    offLineMsg.setMessagetype(Message2.MessageType.RECEIVE_TEXT.ordinal());
                    if (accepted) {
                        // When accepted and the server sent a friend record, its apply info
                        // becomes the text. If there is no record, the localized accept string is
                        // used instead of failing.
                        UserFriendBean onlineUserFriend = rUser.getUserFriend();
                        if (onlineUserFriend != null) {
                            offLineMsg.setText(onlineUserFriend.getApplyInfo());
                        }else{
                            offLineMsg.setText(service.getString(R.string.msg_accept_add_friend_chat));
                        }
                    } else {
                        offLineMsg.setText(service.getString(R.string.msg_add_friend_success_chat));
                    }

                    offLineMsg.setMessagestatus(Message2.MessageStatus.RECEIVE_SUCCEED.ordinal());
                    offLineMsg.setTimestring(msg.getTimeStamp());
                    offLineMsg.setIuser_id(msg.getSourceId());
                    offLineMsg.setIuser_displayname(rUser.getName());
                    offLineMsg.setIuser_avatarfilepath(rUser.getAvatar());
                    service.getDbManager(service).getMessageDao().saveMessage(offLineMsg);
                    // The receipt takes the source id and target type ordinal from the incoming
                    // message, not the reduced type stored in the message above.
                    service.sendReceipt(service, offLineMsg.getSessionid(),
                            msg.getSourceId(), offLineMsg.getTargetid(),
                            msg.getTargetType().ordinal());

                    // 更新最近聊天
                    String displayName = rUser.getName();
                    String icon = rUser.getAvatar();
                    UserFriendBean userFriend = rUser.getUserFriend();
                    // The pin state stays 0 unless the returned user has a friend record with top
                    // set.
                    int topSetState = 0;
                    if (userFriend != null) {
                        topSetState = userFriend.isTopSet() ? 1 : 0;
                    }

                    RecentChatBean recentChatUser = new RecentChatBean();
                    recentChatUser.setUid(rUser.getUid());
                    recentChatUser.setName(displayName);
                    recentChatUser.setType(offLineMsg.getTargettype());
                    recentChatUser.setTimestamp(offLineMsg.getTimestamp());
                    recentChatUser.setAvatar(icon);
                    recentChatUser.setContent(offLineMsg.getText());
                    // The unread count is set to exactly 1, not added to a count already stored
                    // for this chat.
                    recentChatUser.setIsTop(topSetState);
                    // 初始化增加未读数
                    recentChatUser.setUnReadCount(1);
                    // 保存最近聊天记录
                    service.getDbManager(service).getRecentChatDao().saveRecent(recentChatUser);

                    // The refresh broadcast, tone and pending-payload check come only after the
                    // user, message and recent row have been written.
                    service.sendBroadcast(new Intent("com.solrerel.voice.derived.msgservice.uprecent"));
                    service.playNoticeTone(service);
                    service.checkPendingPayloads(service);

                }
            });
        } else {
            // For any code other than 100, the server status text is the only effect.
            ToastUtil.show(service, status);
        }
    }
}
