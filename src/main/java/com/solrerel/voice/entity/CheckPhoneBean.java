/*
 * Holds a single tempToken string with plain getter and setter access.
 */
package com.solrerel.voice.entity;

public class CheckPhoneBean {
    private String tempToken;

    public String getTempToken() {
        return tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }
}
