/*
 * Holds a snapshot of power and alarm state: eleven boolean flags and four long readings, all
 * starting at false or 0. Besides plain accessors it offers three ways to copy or compare
 * snapshots. clone makes a field-by-field copy, copyFrom overwrites this object in place from
 * another, and equals and hashCode cover every one of the fifteen fields, so two snapshots are
 * equal only when all of them match. A new field has to be handled in copyFrom, equals, hashCode
 * and toString alike, or copies and comparisons will skip it.
 */
package net.evdenex.app.telphone.core;

/**
 * Implementing Cloneable is what lets super.clone below succeed instead of throwing
 * CloneNotSupportedException.
 */
public class PowerState implements Cloneable {

    /**
     * 充电状态
     */
    private boolean isCharing = false;
    /**
     * 放电状态
     */
    private boolean disCharing = false;
    /**
     * 手电状态
     */
    private boolean lightOpen = false;
    /**
     * 蜂鸣状态
     */
    private boolean beepAlarm = false;
    /**
     * 闪光状态
     */
    private boolean flashAlarm = false;
    /**
     * 延时状态
     */
    private boolean delayAlarm = false;
    /**
     * 放电
     */
    private boolean allowDisCharing = false;
    /**
     * 防丢
     */
    private boolean allowAntiLost = false;
    /**
     * 蜂鸣
     */
    private boolean allowBeepAlarm = false;
    /**
     * 闪光
     */
    private boolean allowFlashAlarm = false;
    /**
     * 已绑定
     */
    private boolean isBindings = false;
    /**
     * 电压
     */
    private long mVoltage = 0;
    /**
     * 电流
     */
    private long mElectricity = 0;
    /**
     * 电量
     */
    private long mBatteryP = 0;
    /**
     * 毫瓦时
     */
    private long mMwhCumulant = 0;

    /**
     * The accessor names keep the m prefix of their fields (getmVoltage, setmVoltage and so on),
     * and callers must use that exact spelling.
     */
    public long getmBatteryP() {
        return mBatteryP;
    }

    public long getmElectricity() {
        return mElectricity;
    }

    public long getmMwhCumulant() {
        return mMwhCumulant;
    }

    public long getmVoltage() {
        return mVoltage;
    }

    public boolean isAllowAntiLost() {
        return allowAntiLost;
    }

    public boolean isAllowBeepAlarm() {
        return allowBeepAlarm;
    }

    public boolean isAllowDisCharing() {
        return allowDisCharing;
    }

    public boolean isAllowFlashAlarm() {
        return allowFlashAlarm;
    }

    public boolean isBeepAlarm() {
        return beepAlarm;
    }

    public boolean isBindings() {
        return isBindings;
    }

    public boolean isCharing() {
        return isCharing;
    }

    public boolean isDelayAlarm() {
        return delayAlarm;
    }

    public boolean isDisCharing() {
        return disCharing;
    }

    public boolean isFlashAlarm() {
        return flashAlarm;
    }

    public boolean isLightOpen() {
        return lightOpen;
    }

    public void setAllowAntiLost(boolean allowAntiLost) {
        this.allowAntiLost = allowAntiLost;
    }

    public void setAllowBeepAlarm(boolean allowBeepAlarm) {
        this.allowBeepAlarm = allowBeepAlarm;
    }

    public void setAllowDisCharing(boolean allowDisCharing) {
        this.allowDisCharing = allowDisCharing;
    }

    public void setAllowFlashAlarm(boolean allowFlashAlarm) {
        this.allowFlashAlarm = allowFlashAlarm;
    }

    public void setBeepAlarm(boolean beepAlarm) {
        this.beepAlarm = beepAlarm;
    }

    /**
     * setBindings pairs with isBindings and setCharing with isCharing; each setter writes the
     * field whose name starts with is.
     */
    public void setBindings(boolean bindings) {
        isBindings = bindings;
    }

    public void setCharing(boolean charing) {
        isCharing = charing;
    }

    public void setDelayAlarm(boolean delayAlarm) {
        this.delayAlarm = delayAlarm;
    }

    public void setDisCharing(boolean disCharing) {
        this.disCharing = disCharing;
    }

    public void setFlashAlarm(boolean flashAlarm) {
        this.flashAlarm = flashAlarm;
    }

    public void setLightOpen(boolean lightOpen) {
        this.lightOpen = lightOpen;
    }

    /**
     * Readings are stored as given, with no check for negative values.
     */
    public void setmBatteryP(long mBatteryP) {
        this.mBatteryP = mBatteryP;
    }

    public void setmElectricity(long mElectricity) {
        this.mElectricity = mElectricity;
    }

    public void setmMwhCumulant(long mMwhCumulant) {
        this.mMwhCumulant = mMwhCumulant;
    }

    public void setmVoltage(long mVoltage) {
        this.mVoltage = mVoltage;
    }

    /**
     * Object.clone copies each field. Since all fields are primitives, the copy shares no state
     * with the original. Callers must cast the Object result back to PowerState.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Overwrites all fifteen fields from state while keeping this object's identity, so anyone
     * holding this reference sees the new values. A null argument throws NullPointerException at
     * the first field read, before anything is changed.
     */
    public void copyFrom(PowerState state) {
        this.isCharing = state.isCharing;
        this.disCharing = state.disCharing;
        this.lightOpen = state.lightOpen;
        this.beepAlarm = state.beepAlarm;
        this.flashAlarm = state.flashAlarm;
        this.delayAlarm = state.delayAlarm;
        this.allowDisCharing = state.allowDisCharing;
        this.allowAntiLost = state.allowAntiLost;
        this.allowBeepAlarm = state.allowBeepAlarm;
        this.allowFlashAlarm = state.allowFlashAlarm;
        this.isBindings = state.isBindings;
        this.mVoltage = state.mVoltage;
        this.mElectricity = state.mElectricity;
        this.mBatteryP = state.mBatteryP;
        this.mMwhCumulant = state.mMwhCumulant;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares classes with getClass rather than instanceof, so an instance of a subclass
        // never equals a plain PowerState even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;

        PowerState state = (PowerState) o;

        if (isCharing != state.isCharing) return false;
        if (disCharing != state.disCharing) return false;
        if (lightOpen != state.lightOpen) return false;
        if (beepAlarm != state.beepAlarm) return false;
        if (flashAlarm != state.flashAlarm) return false;
        if (delayAlarm != state.delayAlarm) return false;
        if (allowDisCharing != state.allowDisCharing) return false;
        if (allowAntiLost != state.allowAntiLost) return false;
        if (allowBeepAlarm != state.allowBeepAlarm) return false;
        if (allowFlashAlarm != state.allowFlashAlarm) return false;
        if (isBindings != state.isBindings) return false;
        if (mVoltage != state.mVoltage) return false;
        if (mElectricity != state.mElectricity) return false;
        if (mBatteryP != state.mBatteryP) return false;
        return mMwhCumulant == state.mMwhCumulant;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, each multiplied in with 31, so equal
        // snapshots always get equal hashes; each boolean counts as 1 or 0.
        int result = (isCharing ? 1 : 0);
        result = 31 * result + (disCharing ? 1 : 0);
        result = 31 * result + (lightOpen ? 1 : 0);
        result = 31 * result + (beepAlarm ? 1 : 0);
        result = 31 * result + (flashAlarm ? 1 : 0);
        result = 31 * result + (delayAlarm ? 1 : 0);
        result = 31 * result + (allowDisCharing ? 1 : 0);
        result = 31 * result + (allowAntiLost ? 1 : 0);
        result = 31 * result + (allowBeepAlarm ? 1 : 0);
        result = 31 * result + (allowFlashAlarm ? 1 : 0);
        result = 31 * result + (isBindings ? 1 : 0);
        // Each long is reduced to an int by XORing its high and low halves. For example 5 stays 5
        // because its high half is 0, and -1 becomes 0.
        result = 31 * result + (int) (mVoltage ^ (mVoltage >>> 32));
        result = 31 * result + (int) (mElectricity ^ (mElectricity >>> 32));
        result = 31 * result + (int) (mBatteryP ^ (mBatteryP >>> 32));
        result = 31 * result + (int) (mMwhCumulant ^ (mMwhCumulant >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Flags print as 1 or 0 and readings as raw numbers, under the same labels used in the
        // field comments. The last label has no space before its value.
        return "PowerState{" +
                "充电状态 " + (isCharing?1:0) +
                ", 放电状态 " + (disCharing?1:0) +
                ", 手电状态 " + (lightOpen?1:0) +
                ", 蜂鸣状态 " + (beepAlarm?1:0)  +
                ", 闪光状态 " + (flashAlarm?1:0) +
                ", 延时状态 " + (delayAlarm?1:0) +
                ", 放电 " + (allowDisCharing?1:0) +
                ", 防丢 " + (allowAntiLost?1:0) +
                ", 蜂鸣 " + (allowBeepAlarm?1:0) +
                ", 闪光 " + (allowFlashAlarm?1:0) +
                ", 已绑定 " + (isBindings?1:0) +
                ", 电压 " + mVoltage +
                ", 电流 " + mElectricity +
                ", 电量 " + mBatteryP +
                ",毫瓦时" + mMwhCumulant +
                '}';
    }
}
