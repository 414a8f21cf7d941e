/*
 * Turns one incoming group event into a stored system message and an updated recent-chat row for
 * the group. run() decodes the event: group-targeted messages carry a JSON GroupEvent, and any
 * other target is read as type 2 with the source as actor and the target as the single affected
 * member. Types 4, 7 and 10 also report a state change to the service unless skipGroupStateChange
 * is set. Types 1, 8 and 9 always refetch the group. The other handled types use the local group
 * row and fetch only when it is missing. After a fetch the group, membership and member rows are
 * saved before saveGroupEventMessage builds the text, stores the message and receipt and updates
 * the recent chat.
 */
package com.solrerel.voice.network;

import android.content.Intent;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.GroupEvent;
import com.solrerel.voice.entity.GroupMemberBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupApi;
import unnamed.JsonParser;
import unnamed.Logger;
import unnamed.Message2;
import unnamed.PrefsUtil;
import unnamed.UrlUtil;

public class GroupEventTask implements Runnable {

    private final NetWorkerService owner;
    /**
     * Supplies the group id, session id, timestamp and payload type used by both run and
     * saveGroupEventMessage.
     */
    private final Payload.EvdenexMsg msg;

    public GroupEventTask(NetWorkerService service, Payload.EvdenexMsg msg) {
        this.owner = service;
        this.msg = msg;
    }

    /**
     * Looks up a name for a uid. The friend alias comes first, then the member nickname in the
     * message's source group. The result is wrapped in double quotes, so a nickname abc returns
     * "abc" with the quotes. An empty string comes back when neither lookup yields a name.
     */
    public final String getDisplayName(long uid) {
        UserBean user = this.owner.getDbManager(this.owner).getUserDao().getUser(uid);
        String name = "";
        if (user != null) {
            UserFriendBean userFriend = user.getUserFriend();
            if (userFriend != null) {
                name = userFriend.getAliasName();
            }
        }
        // An empty alias also falls through to the group nickname, not only a missing user or
        // friend record.
        if (TextUtils.isEmpty(name)) {
            GroupMemberBean member = this.owner.getDbManager(this.owner).getGroupMemberDao()
                    .getGroupMember(msg.getSourceGroupId(), uid);
            if (member != null) {
                name = member.getNickName();
            }
        }
        if (!TextUtils.isEmpty(name)) {
            // Quotes are added only to non-empty names, so callers can still use isEmpty to test
            // whether a name was found.
            name = String.format("\"%s\"", name);
        }
        return name;
    }

    /**
     * Builds the event text from the actor's name, the affected members' names and msgText, then
     * stores the message and updates the recent chat. checkGroup is read without a null check
     * after the switch, so callers must pass a group.
     */
    public final void saveGroupEventMessage(int type, long inviterId, List<Long> beInviterId, String msgText, long gid, GroupBean checkGroup) {
        String displayName = getDisplayName(inviterId);
        StringBuilder beInvite = new StringBuilder();

        if (beInviterId != null) {
            // For type 2 each listed member is set to state 3 here, before the text is checked, so
            // a later early return still leaves those state changes in place.
            for (long inviteId : beInviterId) {
                if (type == 2) {
                    this.owner.getDbManager(this.owner).getGroupMemberDao().setMemberState(gid, inviteId, 3);
                }
                // Names are joined with the "、" separator placed before every name but the first.
                // If the first name resolves empty, the builder is still empty, so the next name
                // gets no separator. For example, an empty first name followed by "b" gives "b".
                if (!TextUtils.isEmpty(beInvite)) {
                    beInvite.append("、");
                }
                // The logged-in account is shown with the localized "you" string instead of a
                // looked-up name.
                if (inviteId == EvdenexIMApp.getInstance().getAccount().getUidLong()) {
                    beInvite.append(owner.getString(R.string.str_you_txt));
                } else {
                    beInvite.append(getDisplayName(inviteId));
                }
            }
        }
        String beInviteName = beInvite.toString();

        // 保存聊天记录
        EvdenexMsgBean offLineMsg = new EvdenexMsgBean();
        // The message id comes from the session id. Both the target id and the source group id are
        // the group id, and the target type is fixed at 2.
        offLineMsg.setMsgId(msg.getSessionIdLeast());
        offLineMsg.setTargetid(gid);
        offLineMsg.setSourceid(msg.getSourceId());
        offLineMsg.setSourcegroupid(gid);
        offLineMsg.setTargettype(2);
        offLineMsg.setSessionid(msg.getSessionId());
        offLineMsg.setTimestamp(msg.getTimeStamp());
        // The payload type is copied from the incoming message rather than fixed.
        offLineMsg.setPayloadtype(msg.getPayloadTypeValue());
        offLineMsg.setMessagetype(Message2.MessageType.EVENT.ordinal());
        // Each case needs its own values: types 1 and 2 need both actor and affected names, 3, 4
        // and 7 only affected names, 5, 8 and 9 only the actor, and 6 needs msgText. When a
        // required value is empty the method returns before saving, so no message, receipt or
        // recent row is written.
        switch (type) {
            case 1:
                if (!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(beInviteName)) {
                    offLineMsg.setText(
                            owner.getString(R.string.str_be_invite_join_event_txt,
                                    displayName, beInviteName));
                } else {
                    return;
                }
                break;
            case 10:
                offLineMsg.setText(owner.getString(R.string.str_group_manager_has_disband_the_group));
                // Type 10 also removes the group's shortcut, keyed as "type,id" with type 2. Group
                // 123, for example, uses the key "2,123", the same form the shortcut keys are
                // split by elsewhere.
                PrefsUtil.removeShortcut(owner.getAppContext(), "2," + gid);
                break;
            case 2:
                if (!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(beInviteName)) {
                    offLineMsg.setText(
                            owner.getString(R.string.str_shift_out_event_2_txt,
                                    displayName, beInviteName));
                } else {
                    return;
                }
                break;
            case 3:
                //管理员转移
                if (!TextUtils.isEmpty(beInviteName)) {
                    offLineMsg.setText(
                            owner.getString(R.string.str_group_manager_transfer_event_txt,
                                    beInviteName));
                } else {
                    return;
                }
                break;
            case 4:
                //被禁言
                if (!TextUtils.isEmpty(beInviteName)) {
                    offLineMsg.setText(
                            owner.getString(R.string.str_group_forbid_speaking_event_txt,
                                    beInviteName));
                } else {
                    return;
                }
                break;
            case 7:
                //被解禁
                if (!TextUtils.isEmpty(beInviteName)) {
                    offLineMsg.setText(
                            owner.getString(R.string.str_group_relieve_forbid_speaking_event_txt,
                                    beInviteName));
                } else {
                    return;
                }
                break;
            case 5:
                //退群
                if (!TextUtils.isEmpty(displayName)) {
                    offLineMsg.setText(
                            owner.getString(R.string.str_quit_group_event_txt,
                                    displayName));
                } else {
                    return;
                }
                break;
            case 6:
                //更新群名称
                if (!TextUtils.isEmpty(msgText)) {
                    offLineMsg.setText(
                            owner.getString(R.string.str_modify_group_name_event_txt, msgText));
                } else {
                    return;
                }
                break;
            case 8:
                //用户二维码加群
                if (!TextUtils.isEmpty(displayName)) {
                    offLineMsg.setText(
                            owner.getString(R.string.str_qrcode_join_event_txt,
                                    displayName));
                } else {
                    return;
                }
                break;
            case 9:
                //通过密码加群
                if (!TextUtils.isEmpty(displayName)) {
                    offLineMsg.setText(
                            owner.getString(R.string.str_group_password_join_event_txt,
                                    displayName));
                } else {
                    return;
                }
                break;
            // Unlisted types still save a message, but with no text set.
            default:
                break;
        }
        offLineMsg.setMessagestatus(Message2.MessageStatus.RECEIVE_SUCCEED.ordinal());
        offLineMsg.setTimestring(msg.getTimeStamp());

        // The message is saved before the receipt. The receipt sends the group id as target along
        // with type 2.
        owner.getDbManager(owner).getMessageDao().saveMessage(offLineMsg);
        owner.sendReceipt(owner, offLineMsg.getSessionid(), offLineMsg.getSourceid(),
                offLineMsg.getSourcegroupid(), offLineMsg.getTargettype());

        // 更新最近聊天
        String groupName = checkGroup.getName();
        String iconPath = checkGroup.getIcon();
        // The stored group icon path is expanded to a full URL for the recent-chat avatar.
        String icon = UrlUtil.getFullUrl(iconPath);
        UserGroupBean groupUser = checkGroup.getUserGroup();
        int topSetState = 0;
        if (groupUser != null) {
            // The pin state is copied from this user's membership row, or stays 0 when there is
            // none.
            topSetState = groupUser.getTopSetState();
        }

        RecentChatBean recentChatUser = new RecentChatBean();
        recentChatUser.setUid(gid);
        recentChatUser.setName(groupName);
        recentChatUser.setType(2);
        recentChatUser.setTimestamp(msg.getTimeStamp());
        recentChatUser.setAvatar(icon);
        recentChatUser.setContent(offLineMsg.getText());
        recentChatUser.setIsTop(topSetState);
        // 更新未读数
        int unReadCount = owner.getDbManager(owner).getRecentChatDao().getUnreadCount(gid, 2);
        recentChatUser.setUnReadCount(unReadCount);
        // 保存最近聊天记录
        owner.getDbManager(owner).getRecentChatDao().saveRecent(recentChatUser);
        // 叠加初始化名称
        GroupBean.updateInitialName(gid);
        // The recent-chat refresh broadcast is the last step, after both the message and the
        // recent row are written.
        owner.sendBroadcast(new Intent("com.solrerel.voice.derived.msgservice.uprecent"));
    }

    @Override
    public void run() {
        // The group id always comes from the source group id, whatever the target type.
        long gid = msg.getSourceGroupId();
        long inviterId;
        int type;
        List<Long> beInviterId;
        String msgText;
        if (msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup) {
            String data = msg.getPayloadString();
            try {
                // A group-targeted payload must parse as a GroupEvent. All four fields are taken
                // from it.
                GroupEvent event = JsonParser.fromJson(data, GroupEvent.class);
                type = event.getType();
                inviterId = event.getInviterId();
                beInviterId = event.getBeInviterId();
                msgText = event.getMsgText();
            } catch (Exception ex) {
                // A payload that fails to parse is logged and dropped, so neither the state change
                // nor a message follows.
                Logger.log(ex.toString());
                return;
            }
        } else {
            // Any non-group target becomes a type 2 event with the sender as actor, the message
            // target as the only affected member, and empty text.
            inviterId = msg.getSourceId();
            beInviterId = new ArrayList<>();
            beInviterId.add(msg.getTargetId());
            type = 2;
            msgText = "";
        }

        // The state change for types 4, 7 and 10 is reported before the message is built, and
        // happens even if that message is later skipped for a missing name.
        if (type == 4 || type == 7 || type == 10) {
            if (!owner.skipGroupStateChange){
                owner.onGroupStateChanged(owner, type);
            }
        }

        // Types outside 1 to 10, such as 0 or 11, do nothing beyond this point.
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
                GroupBean checkGroup = owner.getDbManager(owner).getGroupDao().findById(gid);
                // A missing local group row is fetched from the server. An existing row is used
                // directly and synchronously.
                if (checkGroup == null) {
                    GroupApi.getInstance().getGroupInfo(owner, "",
                            String.valueOf(gid), new DefaultNetCallback(owner) {
                                @Override
                                public void onSuccessDetail(int errorCode, String status, final String result, long timeStamp, final String data) {
                                    // Unlike the 1, 8 and 9 path, this reply is parsed without
                                    // checking errorCode. Only a null parse result stops it.
                                    super.onSuccessDetail(errorCode, status, result, timeStamp, data);
                                    GroupBean group = JsonParser.fromJson(data, GroupBean.class);
                                    if (group == null) {
                                        return;
                                    }
                                    UserGroupBean groupUser = group.getUserGroup();
                                    List<GroupMemberBean> members = group.getGroupMembers();
                                    // Members not in the reply get state 3; then each one is saved
                                    // with its group id and admin flag set.
                                    owner.getDbManager(owner).getGroupDao().saveGroup(group);
                                    owner.getDbManager(owner).getUserGroupDao().saveUserGroup(groupUser);
                                    owner.getDbManager(owner).getGroupMemberDao().removeMembersExcept(gid, members);
                                    // Each member gets the reply's group id and an admin flag that
                                    // is true only where its user id equals the group's admin id.
                                    for (GroupMemberBean member : members) {
                                        member.setGroupId(group.getgId());
                                        member.setAdmin(group.getAdminUserId() == member.getUserId());
                                        owner.getDbManager(owner).getGroupMemberDao().saveMember(member);
                                    }
                                    // The event is saved with the freshly fetched group, not the
                                    // missing local row.
                                    forwardGroupEvent(GroupEventTask.this, type, inviterId, beInviterId, msgText, gid, group);
                                }
                            });
                } else {
                    saveGroupEventMessage(type, inviterId, beInviterId, msgText, gid, checkGroup);
                }
                break;
            case 1:
            case 8:
            case 9:
                // Types 1, 8 and 9 always refetch, even when a local group row exists, so the
                // member table is rewritten before the names are looked up.
                GroupApi.getInstance().getGroupInfo(owner, "",
                        String.valueOf(gid), new DefaultNetCallback(owner) {
                            @Override
                            public void onSuccessDetail(int errorCode, String status, final String result, long timeStamp, final String data) {
                                super.onSuccessDetail(errorCode, status, result, timeStamp, data);
                                // Here only code 100 is parsed. Another code or an unparseable
                                // body drops the event without storing anything.
                                GroupBean group = errorCode == 100 ? JsonParser.fromJson(data, GroupBean.class) : null;
                                if (group != null) {
                                    UserGroupBean groupUser = group.getUserGroup();
                                    List<GroupMemberBean> members = group.getGroupMembers();
                                    owner.getDbManager(owner).getGroupDao().saveGroup(group);
                                    owner.getDbManager(owner).getUserGroupDao().saveUserGroup(groupUser);
                                    owner.getDbManager(owner).getGroupMemberDao().removeMembersExcept(gid, members);
                                    for (GroupMemberBean member : members) {
                                        member.setGroupId(group.getgId());
                                        member.setAdmin(group.getAdminUserId() == member.getUserId());
                                        owner.getDbManager(owner).getGroupMemberDao().saveMember(member);
                                    }
                                    forwardGroupEvent(GroupEventTask.this, type, inviterId, beInviterId, msgText, gid, group);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Static relay that lets the anonymous callbacks call saveGroupEventMessage on the captured
     * task. The arguments are passed through in the same order.
     */
    public static void forwardGroupEvent(GroupEventTask v1, int type, long inviterId, List var3, String var4, long var5, GroupBean var7) {
        v1.saveGroupEventMessage(type, inviterId, var3, var4, var5, var7);

    }
}
