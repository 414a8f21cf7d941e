/*
 * Holds a response with a top-level code, message and sid plus a nested data object carrying
 * audio, ced and an int status; callers fill it and read it back through the getters. Unlike the
 * other entity beans it does not implement Serializable.
 */
package com.solrerel.voice.entity;

public class XfTtsResponse {

    private int code;
    private DataDTO data;
    private String message;
    private String sid;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Declared static, so it can be created on its own with new XfTtsResponse.DataDTO(), without
     * an enclosing response instance.
     */
    public static class DataDTO {
        private String audio;
        private String ced;
        private int status;

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getCed() {
            return ced;
        }

        public void setCed(String ced) {
            this.ced = ced;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
