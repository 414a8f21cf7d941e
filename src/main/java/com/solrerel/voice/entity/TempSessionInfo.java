/*
 * Describes a temporary chat session opened from a scanned code: the user, scan time, session
 * length, code id, code category and a numeric temp code. getRemainingDuration measures the scan
 * time against the current clock. getTempName picks a display name from the category using the
 * application's string resources.
 */
package com.solrerel.voice.entity;

import android.content.Context;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.wifiassistant.R;

import java.util.Locale;

public class TempSessionInfo {
    private long userId;
    private long scanTime;
    private int sessionDuration;
    private String qrCodeId;
    private int codeCategory;
    private int tempCode;

    public int getCodeCategory() {
        return codeCategory;
    }

    public String getQrCodeId() {
        return qrCodeId;
    }

    // Session duration is in minutes, the result in seconds
    public int getRemainingDuration() {
        // scanTime is compared with System.currentTimeMillis, so it must be in epoch milliseconds.
        // Example: sessionDuration 10 and a scan 90 500 ms ago give 600 - 90 = 510, because
        // elapsed time is truncated to whole seconds. The result goes negative once the session
        // has run out.
        long currentTimeMillis = System.currentTimeMillis();
        return (getSessionDuration() * 60) - ((int) ((currentTimeMillis - getScanTime()) / 1000));
    }

    public long getScanTime() {
        return scanTime;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public int getTempCode() {
        return tempCode;
    }

    public String getTempName() {
        // Needs the application instance to exist. Categories 1 and 2 each use a string resource
        // with tempCode as the format argument. Any other category uses a built-in prefix with
        // tempCode padded to at least two digits, so 7 becomes 07 and 123 stays 123.
        Context context = EvdenexIMApp.getInstance().getApplicationContext();
        if(getCodeCategory() == 1){
            return context.getString(R.string.str_move_car_chat_name, getTempCode());
        }
        if(getCodeCategory() == 2){
            return context.getString(R.string.str_doorbell_chat_name, getTempCode());
        }
        return String.format(Locale.getDefault(), "临时会话%02d", getTempCode());
    }

    public long getUserId() {
        return userId;
    }

    public boolean isFromMall() {
        return "from_mall".equals(getQrCodeId());
    }

    public void setCodeCategory(int codeCategory) {
        this.codeCategory = codeCategory;
    }

    public void setQrCodeId(String qrCodeId) {
        this.qrCodeId = qrCodeId;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public void setTempCode(int tempCode) {
        this.tempCode = tempCode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Tests the given argument rather than the stored qrCodeId; the no-argument overload checks
     * the field.
     */
    public boolean isFromMall(String qrCodeId) {
        return "from_mall".equals(qrCodeId);
    }
}
