/*
 * Models a temporary QR code record and lets it travel between Android components as a Parcelable.
 * The record holds an owner, a code id and name, coordinates with a location string, a start time,
 * two durations and several integer state codes. writeToParcel and the Parcel constructor form a
 * pair: they must write and read the fourteen fields in the same order and with matching types.
 * CREATOR hands the constructor to the framework when a parcel is read back, and the no-argument
 * constructor lets callers build one through setters instead.
 */
package com.solrerel.voice.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TempQrCode implements Parcelable {
    private long id;
    private long userId;
    private String codeId;
    private String codeName;
    private double longitude;
    private double latitude;
    private String locationStr;
    private long startTime;
    private int effectiveDur;
    private int sessionDur;
    private int codeState;
    private int codeCategory;
    private int codeType;
    private int isBind;

    public int getCodeCategory() {
        return codeCategory;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getCodeName() {
        return codeName;
    }

    public int getCodeState() {
        return codeState;
    }

    public int getCodeType() {
        return codeType;
    }

    public int getEffectiveDur() {
        return effectiveDur;
    }

    public long getId() {
        return id;
    }

    public int getIsBind() {
        return isBind;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSessionDur() {
        return sessionDur;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setCodeCategory(int codeCategory) {
        this.codeCategory = codeCategory;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public void setCodeState(int codeState) {
        this.codeState = codeState;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setEffectiveDur(int effectiveDur) {
        this.effectiveDur = effectiveDur;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSessionDur(int sessionDur) {
        this.sessionDur = sessionDur;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeString(codeId);
        dest.writeString(codeName);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(locationStr);
        dest.writeLong(startTime);
        dest.writeInt(effectiveDur);
        dest.writeInt(sessionDur);
        dest.writeInt(codeState);
        dest.writeInt(codeCategory);
        dest.writeInt(codeType);
        dest.writeInt(isBind);
    }

    /**
     * The framework calls createFromParcel with a parcel positioned at this object's data. It
     * calls newArray when it needs a typed array of the requested size, and every slot of that
     * array starts null.
     */
    public static final Creator<TempQrCode> CREATOR = new Creator<TempQrCode>() {
        @Override
        public TempQrCode createFromParcel(Parcel source) {
            return new TempQrCode(source);
        }

        @Override
        public TempQrCode[] newArray(int size) {
            return new TempQrCode[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A string written as null comes
     * back as null, while the numeric fields always get a value.
     */
    public TempQrCode(Parcel source) {
        id = source.readLong();
        userId = source.readLong();
        codeId = source.readString();
        codeName = source.readString();
        longitude = source.readDouble();
        latitude = source.readDouble();
        locationStr = source.readString();
        startTime = source.readLong();
        effectiveDur = source.readInt();
        sessionDur = source.readInt();
        codeState = source.readInt();
        codeCategory = source.readInt();
        codeType = source.readInt();
        isBind = source.readInt();
    }

    /**
     * Leaves the strings null and the numbers zero so the object can be filled through setters.
     */
    public TempQrCode() {
    }
}
