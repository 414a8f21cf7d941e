/*
 * Holds an account's profile, session token and TCP service endpoints as a serializable value
 * object. Most members store and return fields as they are, but some getters reshape what is
 * stored. The uid comes back as a long or as its decimal text, the icon field holds JSON that
 * getIcon reduces to a URL, and getTcpService(boolean) picks one endpoint from serviceInfos by its
 * SSL flag. getTcpService() and getServiceInfos() return the same stored list.
 */
package com.solrerel.voice.entity;

import java.io.Serializable;
import java.util.List;

import unnamed.JsonParser;

public class AccountBean implements Serializable {
    private String nmId;
    private long uid;

    private String token;
    private int integral;
    private long lastLoginTime;
    private long regTime;
    private List<TcpService> serviceInfos;
    private String tcpUrl;
    private String icon;
    private String nickName;
    private String signature;
    private String phoneNum;
    private int gender;
    private String letter;
    private String region;
    private String tcpPort;
    private long devid;

    /**
     * Starts at 1 when nothing sets it, while the other numeric fields start at 0.
     */
    private int friendSet = 1;

    public int getFriendSet() {
        return friendSet;
    }

    public void setFriendSet(int friendSet) {
        this.friendSet = friendSet;
    }

    public long getDevid() {
        return devid;
    }

    public void setDevid(long devid) {
        this.devid = devid;
    }

    public Integer getGender() {
        return gender;
    }

    /**
     * The field is a primitive int, so a null argument throws NullPointerException on unboxing;
     * the getter boxes the stored value and never returns null. The Long setters for lastLoginTime
     * and regTime behave the same way.
     */
    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public Long getRegTime() {
        return regTime;
    }

    public void setRegTime(Long regTime) {
        this.regTime = regTime;
    }

    public String getNmId() {
        return nmId;
    }

    public void setNmId(String nmId) {
        this.nmId = nmId;
    }

    public long getUidLong() {
        return uid;
    }

    /**
     * Decimal text of the stored uid, for example 42 becomes "42"; getUidLong returns the raw
     * number.
     */
    public String getUid() {
        return String.valueOf(uid);
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public List<TcpService> getTcpService() {
        return serviceInfos;
    }

    public String getTcpUrl() {
        return tcpUrl;
    }

    public void setTcpUrl(String tcpUrl) {
        this.tcpUrl = tcpUrl;
    }

    /**
     * The stored icon is JSON text, not a URL: it is parsed into an ImageBean and that bean's URL
     * is returned. Any parse exception, or a parse that yields null, makes this return an empty
     * string.
     */
    public String getIcon() {
        try {
            ImageBean ib = JsonParser.fromJson(icon, ImageBean.class);
            if (ib != null) {
                return ib.getUrl();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getTcpPort() {
        return tcpPort;
    }

    public void setTcpPort(String tcpPort) {
        this.tcpPort = tcpPort;
    }

    public List<TcpService> getServiceInfos() {
        return serviceInfos;
    }

    public void setServiceInfos(List<TcpService> serviceInfos) {
        this.serviceInfos = serviceInfos;
    }

    /**
     * Walks serviceInfos in order: each non-SSL entry replaces the fallback, and the first entry
     * whose SSL flag equals forceSSL is returned at once. With [plain A, ssl B, plain C], true
     * gives B and false gives A; with [plain A, plain C], true falls back to C, the last plain
     * entry. Returns null for a null or empty list, or when forceSSL is false and every entry
     * requires SSL.
     */
    public TcpService getTcpService(boolean forceSSL) {
        TcpService service = null;
        if (serviceInfos != null && !serviceInfos.isEmpty()) {
            for (TcpService tcpService : serviceInfos) {
                if (!tcpService.isRequireSSL()) {
                    service = tcpService;
                }
                if (tcpService.isRequireSSL() == forceSSL) {
                    service = tcpService;
                    break;
                }
            }
        }
        return service;
    }
}
