/*
 * Stores chat auto-play settings as three on/off switches, plus begin and end values tied by name
 * to prohibitAutoPlay.
 */
package com.solrerel.voice.entity;

public class ChatSet {
    private boolean prohibitAutoPlay;
    private boolean phoneAutoPlay;
    private boolean bleAutoPlay;

    /**
     * Both bounds are plain ints with no unit or range check. Nothing in this class compares begin
     * with end or applies them, so the code that reads these values decides whether begin may
     * exceed end.
     */
    private int prohibitAutoPlayBeginTime;
    private int prohibitAutoPlayEndTime;

    public boolean isProhibitAutoPlay() {
        return prohibitAutoPlay;
    }
    public void setProhibitAutoPlay(boolean prohibitAutoPlay) {
        this.prohibitAutoPlay = prohibitAutoPlay;
    }
    public boolean isPhoneAutoPlay() {
        return phoneAutoPlay;
    }
    public void setPhoneAutoPlay(boolean phoneAutoPlay) {
        this.phoneAutoPlay = phoneAutoPlay;
    }
    public boolean isBleAutoPlay() {
        return bleAutoPlay;
    }
    public void setBleAutoPlay(boolean bleAutoPlay) {
        this.bleAutoPlay = bleAutoPlay;
    }
    public int getProhibitAutoPlayBeginTime() {
        return prohibitAutoPlayBeginTime;
    }
    public void setProhibitAutoPlayBeginTime(int prohibitAutoPlayBeginTime) {
        this.prohibitAutoPlayBeginTime = prohibitAutoPlayBeginTime;
    }
    public int getProhibitAutoPlayEndTime() {
        return prohibitAutoPlayEndTime;
    }
    public void setProhibitAutoPlayEndTime(int prohibitAutoPlayEndTime) {
        this.prohibitAutoPlayEndTime = prohibitAutoPlayEndTime;
    }
}
