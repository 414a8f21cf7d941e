package com.solrerel.voice.entity;

/**
 * The EarlySOSState payload: sent with closeWarning set to end the SOS location messages of a
 * session.
 */
public class Location {
    private boolean closeWarning;
    private String sessionId;

    public boolean isCloseWarning() {
        return closeWarning;
    }

    public void setCloseWarning(boolean closeWarning) {
        this.closeWarning = closeWarning;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
