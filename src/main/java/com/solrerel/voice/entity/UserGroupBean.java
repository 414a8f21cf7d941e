/*
 * Holds one user's membership record in one group, pairing userId with groupId and adding a
 * nickname, join and delete times and a set of int states, each behind a plain getter and setter.
 * Like the other entity beans it only stores what callers put in and derives nothing.
 */
package com.solrerel.voice.entity;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so the derived identifier changes whenever
 * fields are added, removed or retyped, and older serialized copies stop deserializing.
 */
public class UserGroupBean implements Serializable {
    private long ugId;
    private long userId;
    private long groupId;
    private String nickName;
    private long joinTime;
    private long delTime;
    private int autoRecState;
    /**
     * topSetState and topSetTimestamp are independent fields; setting one never updates the other,
     * so callers must keep the pair consistent themselves.
     */
    private int topSetState;
    private long topSetTimestamp;
    private int msgTipState;
    /**
     * The per-group settings are ints rather than booleans, so any value can be stored, and an
     * unset state reads as 0.
     */
    private int ttsState;
    private int shareLocationState;
    private int state;
    private int msgVoiceState;

    /**
     * These three states are declared apart from the rest and are not printed by toString.
     */
    private int userState;
    private int userManagerState;
    private int addressBookState;

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getUserManagerState() {
        return userManagerState;
    }

    public void setUserManagerState(int userManagerState) {
        this.userManagerState = userManagerState;
    }

    public int getAddressBookState() {
        return addressBookState;
    }

    public void setAddressBookState(int addressBookState) {
        this.addressBookState = addressBookState;
    }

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

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public long getDelTime() {
        return delTime;
    }

    public void setDelTime(long delTime) {
        this.delTime = delTime;
    }

    public int getAutoRecState() {
        return autoRecState;
    }

    public void setAutoRecState(int autoRecState) {
        this.autoRecState = autoRecState;
    }

    public int getTopSetState() {
        return topSetState;
    }

    public void setTopSetState(int topSetState) {
        this.topSetState = topSetState;
    }

    public long getTopSetTimestamp() {
        return topSetTimestamp;
    }

    public void setTopSetTimestamp(long topSetTimestamp) {
        this.topSetTimestamp = topSetTimestamp;
    }

    public int getMsgTipState() {
        return msgTipState;
    }

    public void setMsgTipState(int msgTipState) {
        this.msgTipState = msgTipState;
    }

    public int getTtsState() {
        return ttsState;
    }

    public void setTtsState(int ttsState) {
        this.ttsState = ttsState;
    }

    public int getShareLocationState() {
        return shareLocationState;
    }

    public void setShareLocationState(int shareLocationState) {
        this.shareLocationState = shareLocationState;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMsgVoiceState() {
        return msgVoiceState;
    }

    public void setMsgVoiceState(int msgVoiceState) {
        this.msgVoiceState = msgVoiceState;
    }

    /**
     * Prints the fourteen fields declared before userState, in declaration order; userState,
     * userManagerState and addressBookState are left out, and a null nickName shows as
     * nickName='null'.
     */
    @Override
    public String toString() {
        return "UserGroupBean{" +
                "ugId=" + ugId +
                ", userId=" + userId +
                ", groupId=" + groupId +
                ", nickName='" + nickName + '\'' +
                ", joinTime=" + joinTime +
                ", delTime=" + delTime +
                ", autoRecState=" + autoRecState +
                ", topSetState=" + topSetState +
                ", topSetTimestamp=" + topSetTimestamp +
                ", msgTipState=" + msgTipState +
                ", ttsState=" + ttsState +
                ", shareLocationState=" + shareLocationState +
                ", state=" + state +
                ", msgVoiceState=" + msgVoiceState +
                '}';
    }
}
