package com.solrerel.voice.entity;

import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.model.db.DBManager;

import java.io.Serializable;
import java.util.List;

/**
 * A group as the server's group reply gives it: the group, the user's own membership (userGroup)
 * and the members.
 */
public class GroupBean implements Serializable {
    private long gId;
    private String name;
    private String icon;
    private long adminUserId;
    private int state;
    private UserGroupBean userGroup;
    private List<GroupMemberBean> groupMembers;

    /**
     * A group with no name of its own is listed under its first members' nicknames ("A、B、C"), so
     * that name is rebuilt after each group event has changed the members.
     */
    public static void updateInitialName(long gid) {
        DBManager db = new DBManager(EvdenexIMApp.getInstance().getContext());
        GroupBean group = db.getGroupDao().findById(gid);
        if (group == null || !TextUtils.isEmpty(group.getName())) {
            return;
        }
        StringBuilder name = new StringBuilder();
        for (GroupMemberBean member : db.getGroupMemberDao().pageMembers(gid, 1, 3)) {
            if (name.length() > 0) {
                name.append("、");
            }
            name.append(member.getNickName());
        }
        db.getGroupDao().setRecentName(gid, name.toString());
    }

    public long getgId() {
        return gId;
    }

    public void setgId(long gId) {
        this.gId = gId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getAdminUserId() {
        return adminUserId;
    }

    public void setAdminUserId(long adminUserId) {
        this.adminUserId = adminUserId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public UserGroupBean getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroupBean userGroup) {
        this.userGroup = userGroup;
    }

    public List<GroupMemberBean> getGroupMembers() {
        return groupMembers;
    }
}
