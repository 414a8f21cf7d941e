/*
 * Plain, unchecked holder for one group member, filled and read through its getters and setters.
 * It implements Serializable because GroupBean, itself Serializable, holds a list of these, and a
 * group with members can be serialized only if each member can be.
 */
package com.solrerel.voice.entity;

import java.io.Serializable;

/**
 * One member of a group, one row of tb_groupmember. userState, userNickName and userManagerState
 * are stored as privilegeState, groupNickname and administratorState.
 */
public class GroupMemberBean implements Serializable {
    private long ugId;
    private long userId;
    private long groupId;
    /**
     * The name GroupBean.updateInitialName joins for a group without a name of its own. It takes
     * the first three members in the order pageMembers returns them, separated by "、", so members
     * A, B, C, D give "A、B、C", and a group of one gives just "A".
     */
    private String nickName;
    private String icon;
    private String letter;
    private int gender;
    private long joinTime;
    private int state;
    private int userState;
    private boolean admin;
    private String userNickName;
    private int userManagerState;

    public long getUgId() {
        return ugId;
    }

    public void setUgId(long ugId) {
        this.ugId = ugId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public int getUserManagerState() {
        return userManagerState;
    }

    public void setUserManagerState(int userManagerState) {
        this.userManagerState = userManagerState;
    }
}
