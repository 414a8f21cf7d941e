/*
 * Holds one favorite record with plain field access only: session content, id, type and time, a
 * media duration, sender, friend and user ids, a user type and a creation time. Unset long and int
 * fields read as 0, and the two String fields read as null.
 */
package com.solrerel.voice.entity;

public class Favorite {
    private long createTime;
    private long friendUserId;
    /**
     * Stored as a long with no unit conversion in this class.
     */
    private long mediaDuration;
    private long senderId;
    private String sessionContent;
    private String sessionId;

    /**
     * sessionTime and createTime are separate longs. Nothing here relates them or fixes their
     * unit.
     */
    private long sessionTime;
    /**
     * sessionType and userType are raw ints with no enum or range check here.
     */
    private int sessionType;
    private long userId;
    private int userType;

    public long getCreateTime() {
        return createTime;
    }

    public long getFriendUserId() {
        return friendUserId;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSessionContent() {
        return sessionContent;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public int getSessionType() {
        return sessionType;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFriendUserId(long friendUserId) {
        this.friendUserId = friendUserId;
    }

    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setSessionContent(String sessionContent) {
        this.sessionContent = sessionContent;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
