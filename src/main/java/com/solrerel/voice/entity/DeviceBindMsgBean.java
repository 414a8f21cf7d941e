/*
 * Carries one device bind message. It holds the device identity and bind state, source and target
 * ids, a message type, content, timestamp, device model, session id and an SOS state. It only
 * stores values, and the nested SosState annotation names int codes for the sosState field.
 */
package com.solrerel.voice.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceBindMsgBean {

    private long msgId;

    /**
     * 设备 id
     */
    private String deviceId;
    /**
     * 设备编号
     */
    private String deviceNo;
    /**
     * 设备类型
     */
    private Integer deviceType;
    /**
     * 绑定状态
     */
    private Integer isBind;

    private long sourceId;

    private long targetId;


    /**
     * msgType is a boxed Integer, like deviceType and isBind, and stays null when unset; the long
     * and int fields read as 0 instead.
     */
    private Integer msgType;

    private String content;

    private long timestamp;

    private int deviceModel;
    /**
     * Meant to hold one of the SosState codes, but the int type accepts any value.
     */
    private int sosState;
    private String sessionId;

    public long getMsgId() {
        return msgId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public Integer getIsBind() {
        return isBind;
    }

    public long getSourceId() {
        return sourceId;
    }

    public long getTargetId() {
        return targetId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDeviceModel() {
        return deviceModel;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setIsBind(Integer isBind) {
        this.isBind = isBind;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSosState() {
        return sosState;
    }

    public void setSosState(int sosState) {
        this.sosState = sosState;
    }

    @Override
    public String toString() {
        // Prints the fields from msgId through timestamp in declaration order. Strings are wrapped
        // in quotes, so a null content shows as content='null'.
        return "DeviceBindMsgBean{" +
                "msgId=" + msgId +
                ", deviceId='" + deviceId + '\'' +
                ", deviceNo='" + deviceNo + '\'' +
                ", deviceType=" + deviceType +
                ", isBind=" + isBind +
                ", sourceId=" + sourceId +
                ", targetId=" + targetId +
                ", msgType=" + msgType +
                ", content='" + content + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * SOURCE retention drops uses of this annotation at compile time. Its seven fields are
     * implicitly public static final int compile-time constants, so a reference such as
     * SosState.REPLY compiles to a plain int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SosState {

        /**
         * The codes run from -3 to 3. Nothing here maps them to text or checks a value against
         * them.
         */
        int SEND_SUCCEED = 0;
        int IS_BLACK = -2;
        int NOT_FRIEND = -1;
        int SOS_WARNING_CLOSED = 3;
        int RECEIVED_REPLY = 2;
        int NETWORK_ERROR = -3;
        int REPLY = 1;
    }
}
