/*
 * Describes the client device as public mutable fields: identifiers, OS and firmware versions,
 * push registration and language. devType starts as 1 and os as "Android".
 */
package com.solrerel.voice.entity;

public class DeviceBean {
    //设备唯一标识
    public String devUUID;
    //设备类型
    public int devType = 1;
    //操作系统
    public String os = "Android";
    //系统版本
    public String osVer;
    //硬件固件版本
    public String fwVer;
    public String ext;
    //推送厂商
    public String pushManufacturer;
    //推送 token
    public String pushToken;
    //设备当前语言
    public String devLanguage;

    @Override
    public String toString() {
        // Prints all nine fields and wraps each string one in quotes.
        return "DeviceBean{" +
                "devUUID='" + devUUID + '\'' +
                ", devType=" + devType +
                ", os='" + os + '\'' +
                ", osVer='" + osVer + '\'' +
                ", fwVer='" + fwVer + '\'' +
                ", ext='" + ext + '\'' +
                ", pushManufacturer='" + pushManufacturer + '\'' +
                ", pushToken='" + pushToken + '\'' +
                ", devLanguage='" + devLanguage + '\'' +
                '}';
    }
}
