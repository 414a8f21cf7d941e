/*
 * Models one Bluetooth device: its identity, alarm and ignore settings, and a sliding window of
 * recent RSSI readings. addNewSignal feeds the window and trims it back to five entries by
 * dropping the oldest. getAveSignal, getNewSignal and isStable read the window, and clearSignal
 * empties it. The separate rssi field changes only through setRssi, and the two signal getters
 * return it when the window is too short to use.
 */
package com.solrerel.voice.entity;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device implements Serializable {

    /**
     * Oldest reading first, newest last; only negative readings are added.
     */
    private final CopyOnWriteArrayList<Integer> mSignalList = new CopyOnWriteArrayList<>();

    private String devCode = "";                // 设备编码
    private String devName = "";                // 设备名称
    private String devAddr = "";                // 设备地址
    private int devType = 1;                    // 设备类型
    private int devModel;                       // 设备型号

    private int rssi;                           // 蓝牙信号强度
    private boolean allowBeel = true;           // 是否允许呼叫
    private boolean allowShock = true;          // 是否允许震动
    private int sensitivityLevel = 3;           // 防丢器灵敏度
    private String alarmPath = "";              // 警报提醒名称
    private boolean isIgnore;                   // 蓝牙设备是否被忽略
    private long ignoreTime;                    // 设备被忽略的时间
    private long ignoreDuration;                // 设备忽略持续的时间

    private boolean allowAntiLost = true;       // 是否启用防丢
    private boolean allowBeepAlarm = true;      // 是否发声警告
    private boolean allowFlashAlarm = true;     // 是否闪灯警告

    /**
     * connectedTime and delayTime are plain longs that nothing here reads or changes apart from
     * their accessors and toString.
     */
    private long connectedTime;
    private long delayTime;

    /**
     * Zero and positive readings are skipped. Once an add pushes the list past five, the front
     * entry is removed. Adding -60 through -65 in turn leaves [-61,-62,-63,-64,-65].
     */
    public void addNewSignal(int rssi) {
        if (mSignalList != null && rssi < 0) {
            mSignalList.add(rssi);
        }
        if (mSignalList.size() > 5) {
            mSignalList.remove(0);
        }
    }

    /**
     * Afterwards both signal getters return -90 until a reading is added, and isStable returns
     * false until five are held.
     */
    public void clearSignal() {
        mSignalList.clear();
    }

    /**
     * 获取平均 rssi 值
     */
    public int getAveSignal() {
        // Needs a full window of five readings. With one to four it returns the rssi field rather
        // than a partial mean, and with none it returns -90.
        if (mSignalList == null || mSignalList.size() < 5) {
            if (mSignalList != null && mSignalList.size() >= 1) {
                return rssi;
            }
            return -90;
        }
        int sum = 0;
        int length = mSignalList.size();
        for (int i = length - 1; i >= 0; i--) {
            sum += mSignalList.get(i);
        }
        // Integer division truncates toward zero: [-60,-61,-62,-63,-65] sums to -311 and gives
        // -62, not -62.2.
        return sum / length;
    }

    /**
     * 获取平滑后的最新 rssi 值
     */
    public int getNewSignal() {
        // Needs three readings. With one or two it returns the rssi field, and with none it
        // returns -90.
        if (mSignalList == null || mSignalList.size() < 3) {
            if (mSignalList != null && mSignalList.size() >= 1) {
                return rssi;
            }
            return -90;
        }
        int length = mSignalList.size();
        int curValue = this.mSignalList.get(length - 1);
        int preValue = this.mSignalList.get(length - 2);
        int prePreValue = this.mSignalList.get(length - 3);
        // If the oldest of the last three is stronger than both newer ones, and those two are
        // within 5 of each other, the newest is returned unsmoothed so a drop shows at once. For
        // example, -50, -70, -72 gives -72 instead of the mean -64.
        if (prePreValue > curValue && prePreValue > preValue && Math.abs(preValue - curValue) <= 5) {
            return curValue;
        } else {
            // Otherwise returns the truncated mean of the three: -70, -65, -60 gives -65.
            return (curValue + preValue + prePreValue) / 3;
        }
    }

    /**
     * True only when the window holds 5 samples and every one of them differs from the
     * truncated mean by less than 10.
     */
    public boolean isStable() {
        int length = mSignalList.size();
        if (length >= 5) {
            int ave = 0;
            for (int i = 0; i < length; i++) {
                ave += mSignalList.get(i);
            }
            ave = ave / length;
            boolean stable = true;
            for (int i = 0; i < length; i++) {
                // A deviation of exactly 10 already counts as unstable. With [-60,-60,-60,-60,-70]
                // the mean is -62 and the largest deviation is 8, so the window is stable.
                if (Math.abs(mSignalList.get(i) - ave) >= 10) {
                    stable = false;
                }
            }
            return stable;
        }
        return false;
    }

    public String getDevCode() {
        return devCode;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevAddr() {
        return devAddr;
    }

    public void setDevAddr(String devAddr) {
        this.devAddr = devAddr;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevModel() {
        return devModel;
    }

    public void setDevModel(int devModel) {
        this.devModel = devModel;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Separate from the window: setRssi adds no sample, and addNewSignal does not update this
     * field.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isAllowBeel() {
        return allowBeel;
    }

    public void setAllowBeel(boolean allowBeel) {
        this.allowBeel = allowBeel;
    }

    public boolean isAllowShock() {
        return allowShock;
    }

    public void setAllowShock(boolean allowShock) {
        this.allowShock = allowShock;
    }

    public int getSensitivityLevel() {
        return sensitivityLevel;
    }

    public void setSensitivityLevel(int sensitivityLevel) {
        this.sensitivityLevel = sensitivityLevel;
    }

    public String getAlarmPath() {
        return alarmPath;
    }

    public void setAlarmPath(String alarmPath) {
        this.alarmPath = alarmPath;
    }

    public boolean isIgnore() {
        return isIgnore;
    }

    public void setIgnore(boolean ignore) {
        isIgnore = ignore;
    }

    public long getIgnoreTime() {
        return ignoreTime;
    }

    public void setIgnoreTime(long ignoreTime) {
        this.ignoreTime = ignoreTime;
    }

    public boolean isAllowAntiLost() {
        return allowAntiLost;
    }

    public void setAllowAntiLost(boolean allowAntiLost) {
        this.allowAntiLost = allowAntiLost;
    }

    public boolean isAllowBeepAlarm() {
        return allowBeepAlarm;
    }

    public void setAllowBeepAlarm(boolean allowBeepAlarm) {
        this.allowBeepAlarm = allowBeepAlarm;
    }

    public boolean isAllowFlashAlarm() {
        return allowFlashAlarm;
    }

    public void setAllowFlashAlarm(boolean allowFlashAlarm) {
        this.allowFlashAlarm = allowFlashAlarm;
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(long connectedTime) {
        this.connectedTime = connectedTime;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public long getIgnoreDuration() {
        return ignoreDuration;
    }

    public void setIgnoreDuration(long ignoreDuration) {
        this.ignoreDuration = ignoreDuration;
    }

    @NonNull
    @Override
    public String toString() {
        // Ends with the window's current readings after the scalar fields.
        return "Device{" +
                "devCode='" + devCode + '\'' +
                ", devName='" + devName + '\'' +
                ", devAddr='" + devAddr + '\'' +
                ", devType=" + devType +
                ", devModel=" + devModel +
                ", rssi=" + rssi +
                ", allowBeel=" + allowBeel +
                ", allowShock=" + allowShock +
                ", sensitivityLevel=" + sensitivityLevel +
                ", alarmPath='" + alarmPath + '\'' +
                ", isIgnore=" + isIgnore +
                ", ignoreTime=" + ignoreTime +
                ", allowAntiLost=" + allowAntiLost +
                ", allowBeepAlarm=" + allowBeepAlarm +
                ", allowFlashAlarm=" + allowFlashAlarm +
                ", connectedTime=" + connectedTime +
                ", delayTime=" + delayTime +
                ", mSignalList=" + mSignalList +
                '}';
    }

}
