/*
 * Handles app-internal broadcasts by showing a message window or by refreshing locally stored
 * contacts and groups from the server. onReceive stores the context and a new DBManager in fields,
 * then dispatches on the action string. The fetch methods make asynchronous API calls. Their
 * callbacks parse the JSON data and write it through DBManager. For single users and groups they
 * also send an "uprecent" broadcast so other parts can refresh. Callbacks read the context and
 * dbManager fields as they are when the callback completes.
 */
package com.solrerel.voice.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.ui.WindowMessageActivity;
import com.solrerel.voice.wifiassistant.R;

import java.util.List;

import unnamed.GroupApi;
import unnamed.JsonParser;
import unnamed.UserApi;

public class MsgReceiver extends BroadcastReceiver {
    public static final String TAG = "MsgReceiver";
    public Context context;
    public GroupBean group;
    public UserGroupBean userGroup;
    public List<GroupMemberBean> groupMembers;
    public DBManager dbManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both fields are set before the null-action check because the asynchronous callbacks
        // started below rely on them.
        this.context = context;
        dbManager = new DBManager(context);
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.solrerel.voice.derived.msgservice.windowmsg": {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                boolean b = km.inKeyguardRestrictedInputMode();
                boolean isKeyguard = km.inKeyguardRestrictedInputMode();
                // 判断App是否在前台
                boolean inForeground = EvdenexIMApp.getInstance().isInForeground();
                // The message window opens only when the app is not in the foreground. NEW_TASK is
                // needed because a receiver context is not an activity. isLocked tells the window
                // whether the keyguard is showing.
                if (!inForeground) {
                    Intent wmIntent = new Intent(context, WindowMessageActivity.class);
                    wmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    wmIntent.putExtra("isLocked", isKeyguard);
                    context.startActivity(wmIntent);
                }
                String title = context.getString(R.string.str_notify_txt);
                String content = "";
                title = intent.getStringExtra("title");
                content = intent.getStringExtra("messages");
            }
            return;
            case "com.solrerel.voice.derived.msgservice.upcontactsingle": {
                long uid = intent.getLongExtra("friendId", 0L);
                // A missing id reads as the default 0, so the request is skipped.
                if (uid > 0L) {
                    fetchUserInfo(uid);
                }
            }
            return;
            case "com.solrerel.voice.derived.msgservice.upgroup": {
                long gid = intent.getLongExtra("groupId", 0L);
                if (gid > 0L) {
                    fetchGroupInfo(gid);
                }
            }
            return;
            case "com.solrerel.voice.derived.msgservice.upcontact.to.reiceiver":
                fetchContacts();
                return;
        }
    }

    /**
     * Replaces the stored copy of one group. The parsed GroupBean, its user-group record and its
     * member list are kept in fields and then saved in this order.
     */
    public final void fetchGroupInfo(final long gid) {
        GroupApi.getInstance().getGroupInfo(context, TAG, String.valueOf(gid), new DefaultNetCallback(context) {
            @Override
            public void onSuccessDetail(int code, String msg, String result, long serverTime, String data) {
                super.onSuccessDetail(code, msg, result, serverTime, data);
                group = JsonParser.fromJson(data, GroupBean.class);
                if (group == null) {
                    return;
                }
                userGroup = group.getUserGroup();
                groupMembers = group.getGroupMembers();

                dbManager.getGroupDao().saveGroup(group);
                dbManager.getUserGroupDao().saveUserGroup(userGroup);
                // Members missing from the fresh list are deleted before the others are saved, so
                // members dropped on the server do not remain locally.
                dbManager.getGroupMemberDao().removeMembersExcept(gid, groupMembers);
                for (GroupMemberBean memberBean : groupMembers) {
                    memberBean.setGroupId(group.getgId());
                    // The admin flag is recomputed for each member. For example, with adminUserId
                    // 42 only the member whose userId is 42 is marked as admin.
                    memberBean.setAdmin(group.getAdminUserId() == memberBean.getUserId());
                    dbManager.getGroupMemberDao().saveMember(memberBean);
                }
                broadcastRecentUpdate();
            }
        });
    }

    public final void fetchUserInfo(final long userId) {
        UserApi.getInstance().getUser(context, TAG, String.valueOf(userId), new DefaultNetCallback(context) {
            @Override
            public void onSuccessDetail(int code, String msg, String result, long serverTime, String data) {
                super.onSuccessDetail(code, msg, result, serverTime, data);
                UserBean user = JsonParser.fromJson(data, UserBean.class);
                if (user != null) {
                    // The avatar is taken from the server's icon field before the user is saved.
                    user.setAvatar(user.getIcon());
                    dbManager.getUserDao().saveUser(user);
                    broadcastRecentUpdate();
                }
            }
        });
    }

    /**
     * Refreshes the whole friend list using the app token. Unlike the single-user and group paths,
     * it sends no uprecent broadcast.
     */
    public void fetchContacts() {
        UserApi.getInstance().getUsers2Friend(EvdenexIMApp.getInstance().token, new DefaultNetCallback(context) {
            @Override
            public void onSuccessDetail(int code, String msg, String result, long serverTime, String data) {
                super.onSuccessDetail(code, msg, result, serverTime, data);
                List<UserBean> users = JsonParser.fromJsonList(data, UserBean.class);
                // This runs before the null check, so markMissingFriends also receives a null or
                // empty result.
                dbManager.getUserDao().markMissingFriends(users);
                if (users != null && users.size() > 0) {
                    for (UserBean user : users) {
                        user.setAvatar(user.getIcon());
                        dbManager.getUserDao().saveUser(user);
                    }
                }
            }
        });
    }

    public final void broadcastRecentUpdate() {
        // A plain broadcast with no extras, so receivers learn only that stored data changed.
        Intent broadcastIntent = new Intent("com.solrerel.voice.derived.msgservice.uprecent");
        context.sendBroadcast(broadcastIntent);
    }
}
