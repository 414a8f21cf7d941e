/*
 * Holds one friend-relation record between the user in userId and the user in friendUserId, as
 * plain fields with a getter and setter each and a toString for logging. Nothing here checks or
 * links the fields, so whatever fills the bean decides which combinations of state, times and
 * flags make sense. Following Java field defaults, unset numbers read as 0, booleans as false and
 * strings as null.
 */
package com.solrerel.voice.entity;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so Java derives the stream identifier from the
 * class shape; adding, removing or retyping a field changes it, and copies serialized before such
 * a change can no longer be read back.
 */
public class UserFriendBean implements Serializable {
    private long ufId;
    private long userId;
    private long friendUserId;
    private String aliasName;
    private int fromType;
    private String fromGroupId;
    private String applyInfo;
    /**
     * The apply, agree, reject and delete times are stored as raw long values with no conversion,
     * and a time that was never set reads as 0.
     */
    private long applyTime;
    private long agreeTime;
    private long rejectTime;
    private long delTime;
    private int state;
    private int applyType;
    private boolean black2Friend;
    private boolean black2User;
    private boolean topSet;
    private boolean msgTipSet;

    private boolean bleAutoPlay;
    private boolean phoneAutoPlay;
    private boolean displayPosition;
    /**
     * Held as a String while every other time in this bean is a long, so it is passed through as
     * text and cannot be compared with applyTime or the other times without parsing.
     */
    private String displayPositionTime;

    private String describe;

    public long getUfId() {
        return ufId;
    }

    public void setUfId(long ufId) {
        this.ufId = ufId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(long friendUserId) {
        this.friendUserId = friendUserId;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getFromGroupId() {
        return fromGroupId;
    }

    public void setFromGroupId(String fromGroupId) {
        this.fromGroupId = fromGroupId;
    }

    public String getApplyInfo() {
        return applyInfo;
    }

    public void setApplyInfo(String applyInfo) {
        this.applyInfo = applyInfo;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public long getAgreeTime() {
        return agreeTime;
    }

    public void setAgreeTime(long agreeTime) {
        this.agreeTime = agreeTime;
    }

    public long getRejectTime() {
        return rejectTime;
    }

    public void setRejectTime(long rejectTime) {
        this.rejectTime = rejectTime;
    }

    public long getDelTime() {
        return delTime;
    }

    public void setDelTime(long delTime) {
        this.delTime = delTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getApplyType() {
        return applyType;
    }

    public void setApplyType(int applyType) {
        this.applyType = applyType;
    }

    public boolean isBlack2Friend() {
        return black2Friend;
    }

    public void setBlack2Friend(boolean black2Friend) {
        this.black2Friend = black2Friend;
    }

    public boolean isBlack2User() {
        return black2User;
    }

    public void setBlack2User(boolean black2User) {
        this.black2User = black2User;
    }

    public boolean isTopSet() {
        return topSet;
    }

    public void setTopSet(boolean topSet) {
        this.topSet = topSet;
    }

    public boolean isMsgTipSet() {
        return msgTipSet;
    }

    public void setMsgTipSet(boolean msgTipSet) {
        this.msgTipSet = msgTipSet;
    }

    public boolean isBleAutoPlay() {
        return bleAutoPlay;
    }

    public void setBleAutoPlay(boolean bleAutoPlay) {
        this.bleAutoPlay = bleAutoPlay;
    }

    public boolean isPhoneAutoPlay() {
        return phoneAutoPlay;
    }

    public void setPhoneAutoPlay(boolean phoneAutoPlay) {
        this.phoneAutoPlay = phoneAutoPlay;
    }

    public boolean isDisplayPosition() {
        return displayPosition;
    }

    public void setDisplayPosition(boolean displayPosition) {
        this.displayPosition = displayPosition;
    }

    public String getDisplayPositionTime() {
        return displayPositionTime;
    }

    public void setDisplayPositionTime(String displayPositionTime) {
        this.displayPositionTime = displayPositionTime;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * Builds its text from the first seventeen fields only, so bleAutoPlay, phoneAutoPlay,
     * displayPosition, displayPositionTime and describe never appear. String values are wrapped in
     * single quotes and a null is printed as the word null, so a missing alias shows as
     * aliasName='null'.
     */
    @Override
    public String toString() {
        return "UserFriendBean{" +
                "ufId=" + ufId +
                ", userId=" + userId +
                ", friendUserId=" + friendUserId +
                ", aliasName='" + aliasName + '\'' +
                ", fromType=" + fromType +
                ", fromGroupId='" + fromGroupId + '\'' +
                ", applyInfo='" + applyInfo + '\'' +
                ", applyTime=" + applyTime +
                ", agreeTime=" + agreeTime +
                ", rejectTime=" + rejectTime +
                ", delTime=" + delTime +
                ", state=" + state +
                ", applyType=" + applyType +
                ", black2Friend=" + black2Friend +
                ", black2User=" + black2User +
                ", topSet=" + topSet +
                ", msgTipSet=" + msgTipSet +
                '}';
    }
}
