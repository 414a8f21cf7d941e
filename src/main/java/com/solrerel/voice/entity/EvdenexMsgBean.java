/*
 * Plain holder for one stored chat message, passed between the intercom service and the message
 * store through getters and setters that check nothing. The service fills one for each received
 * text, each finished received voice message and each voice message it sends. It reads stored ones
 * back to resend failed texts once the link is up again. Which fields are set depends on that
 * path: texts carry text, and voice messages carry mediaFilePath and duration.
 */
package com.solrerel.voice.entity;

/**
 * One row of tb_newminemsg. messagetype and messagestatus hold Message2.MessageType and
 * Message2.MessageStatus ordinals; targettype is 1 for a user and 2 for a group.
 */
public class EvdenexMsgBean {
    /**
     * Set from the low 64 bits of the message's session id (getSessionIdLeast).
     */
    private long msgId;
    private long targetid;
    private long sourceid;
    private int targettype;
    /**
     * The session id string; status updates such as arrived, listened, sent or failed find the row
     * by it.
     */
    private String sessionid;
    /**
     * In every path shown, timestamp and timestring both get the message's own timestamp.
     */
    private long timestamp;
    /**
     * The Payload.EvdenexMsg.PayloadType number; resending maps it back with forNumber and skips
     * rows whose number is unknown or Audio.
     */
    private int payloadtype;
    /**
     * For group voice the sender sets it to the group id; received messages copy the incoming
     * value.
     */
    private long sourcegroupid;
    private int messagetype;
    private String text;
    private String mediaFilePath;
    /**
     * Whole seconds, rounded and at least 1: a sent message of 150 frames of 20 ms is 3000 ms, so
     * 3; one of 10 frames (200 ms) rounds to 0 and is raised to 1.
     */
    private long duration;
    private int messagestatus;
    private long timestring;
    /**
     * Filled only for received texts: the sender's id, plus display name and avatar when the
     * sender is in the user table.
     */
    private long iuser_id;
    private String iuser_displayname;
    private String iuser_avatarfilepath;
    private boolean offline;
    private boolean complete;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getTargetid() {
        return targetid;
    }

    public void setTargetid(long targetid) {
        this.targetid = targetid;
    }

    public long getSourceid() {
        return sourceid;
    }

    public void setSourceid(long sourceid) {
        this.sourceid = sourceid;
    }

    public int getTargettype() {
        return targettype;
    }

    public void setTargettype(int targettype) {
        this.targettype = targettype;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPayloadtype() {
        return payloadtype;
    }

    public void setPayloadtype(int payloadtype) {
        this.payloadtype = payloadtype;
    }

    public long getSourcegroupid() {
        return sourcegroupid;
    }

    public void setSourcegroupid(long sourcegroupid) {
        this.sourcegroupid = sourcegroupid;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMessagestatus() {
        return messagestatus;
    }

    public void setMessagestatus(int messagestatus) {
        this.messagestatus = messagestatus;
    }

    public long getTimestring() {
        return timestring;
    }

    public void setTimestring(long timestring) {
        this.timestring = timestring;
    }

    public long getIuser_id() {
        return iuser_id;
    }

    public void setIuser_id(long iuser_id) {
        this.iuser_id = iuser_id;
    }

    public String getIuser_displayname() {
        return iuser_displayname;
    }

    public void setIuser_displayname(String iuser_displayname) {
        this.iuser_displayname = iuser_displayname;
    }

    public String getIuser_avatarfilepath() {
        return iuser_avatarfilepath;
    }

    public void setIuser_avatarfilepath(String iuser_avatarfilepath) {
        this.iuser_avatarfilepath = iuser_avatarfilepath;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
