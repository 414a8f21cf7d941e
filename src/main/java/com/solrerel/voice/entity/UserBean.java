/*
 * Holds a user's profile: ids, phone number, nickname, signature, icon, status and setting codes,
 * timestamps, and an optional UserFriendBean with friend-specific data. The name lookups prefer
 * the friend's alias over the nickname whenever that alias is non-empty. getIcon turns the stored
 * icon, which may be either a URL or JSON, into a URL string. The class is Serializable and
 * implements DisplayNameable through getDisplayName.
 */
package com.solrerel.voice.entity;

import android.text.TextUtils;

import java.io.Serializable;

import unnamed.DisplayNameable;
import unnamed.JsonParser;

public class UserBean implements Serializable, DisplayNameable {
    private long uid;
    private String nmId;
    private String phoneNum;
    private String nickName;
    private String signature;
    private String icon;
    private String letter;
    private int gender;
    private int seachSet;
    private int friendSet;
    private int state;
    private int onlineState;
    private long regTime;
    private long lastLoginTime;
    /**
     * May be null; when it is set, its non-empty alias overrides nickName in getDisplayName,
     * getFieldIndexBy and getName. Java serialization of a UserBean whose userFriend is set
     * succeeds only if that object is itself serializable.
     */
    private UserFriendBean userFriend;
    /**
     * Selection flag read by isSel and written by setSel; no other method here uses it.
     */
    private boolean isSel;

    private int autoAddSub;
    private int devType;
    private int dialState;
    private boolean displayPosition;
    private String displayPositionTime;
    private int distributionSystem;
    private int disturbState;
    private int onlineSet;
    private String region;
    private int wifiState;
    private int isVisitUser;
    private String avatar;

    public UserBean() {
    }

    public int getAutoAddSub() {
        return autoAddSub;
    }


    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns the same avatar field as getAvatar, not a separate value.
     */
    public String getAvatarFilePath() {
        return avatar;
    }


    public int getDevType() {
        return devType;
    }

    public int getDialState() {
        return dialState;
    }
    @Override
    public String getDisplayName() {
        if (userFriend != null && !TextUtils.isEmpty(userFriend.getAliasName())) {
            return userFriend.getAliasName();
        }
        return getNickName();
    }

    public String getDisplayPositionTime() {
        return displayPositionTime;
    }

    public int getDistributionSystem() {
        return distributionSystem;
    }

    public int getDisturbState() {
        return disturbState;
    }

    /**
     * Applies the same alias-then-nickname rule as getDisplayName, so both return the same value
     * for the same state.
     */
    public String getFieldIndexBy() {
        if (userFriend != null && !TextUtils.isEmpty(userFriend.getAliasName())) {
            return userFriend.getAliasName();
        }
        return nickName;
    }

    public int getFriendSet() {
        return friendSet;
    }

    public int getGender() {
        return gender;
    }

    // The icon is either a plain http URL or a JSON-encoded ImageBean
    public String getIcon() {
        // Any string starting with http, https included, is returned as is without parsing.
        if (!TextUtils.isEmpty(icon) && icon.startsWith("http")) {
            return icon;
        }

        // Starts empty, so a parse exception or a null ImageBean yields an empty string. Because
        // the exception is swallowed, callers cannot tell bad JSON apart from no icon.
        String iconSrc = "";
        try {
            ImageBean imageBean = JsonParser.fromJson(icon, ImageBean.class);
            if (imageBean != null) {
                iconSrc = imageBean.getUrl();
            }
        } catch (Exception e) {

        }
        return iconSrc;
    }

    /**
     * Returns the raw stored icon, URL or JSON alike, unlike getIcon, which resolves it to a URL.
     */
    public String getIconJson() {
        return icon;
    }

    /**
     * Decimal text of uid; for example 42 becomes "42", and an unset uid gives "0".
     */
    public String getId() {
        return String.valueOf(uid);
    }

    public int getIsVisitUser() {
        return isVisitUser;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLetter() {
        return letter;
    }

    /**
     * Gives the same result as getDisplayName but reads the nickName field directly instead of
     * calling getNickName.
     */
    public String getName() {
        if (userFriend != null && !TextUtils.isEmpty(userFriend.getAliasName())) {
            return userFriend.getAliasName();
        }
        return nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNmId() {
        return nmId;
    }

    public int getOnlineSet() {
        return onlineSet;
    }

    public int getOnlineState() {
        return onlineState;
    }


    public String getPhoneNum() {
        return phoneNum;
    }

    public long getRegTime() {
        return regTime;
    }

    public String getRegion() {
        return region;
    }

    public int getSeachSet() {
        return seachSet;
    }


    public String getSignature() {
        return signature;
    }

    public int getState() {
        return state;
    }

    public long getUid() {
        return uid;
    }

    public UserFriendBean getUserFriend() {
        return userFriend;
    }

    public int getWifiState() {
        return wifiState;
    }

    public boolean isDisplayPosition() {
        return displayPosition;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setAutoAddSub(int autoAddSub) {
        this.autoAddSub = autoAddSub;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setDialState(int dialState) {
        this.dialState = dialState;
    }

    public void setDisplayPosition(boolean displayPosition) {
        this.displayPosition = displayPosition;
    }

    public void setDisplayPositionTime(String displayPositionTime) {
        this.displayPositionTime = displayPositionTime;
    }

    public void setDistributionSystem(int distributionSystem) {
        this.distributionSystem = distributionSystem;
    }

    public void setDisturbState(int disturbState) {
        this.disturbState = disturbState;
    }


    /**
     * Writes into nickName, so it changes what getNickName returns and, when no alias is set, what
     * every name getter returns.
     */
    public void setFieldIndexBy(String nickname) {
        this.nickName = nickname;
    }

    public void setFieldPinyinIndexBy(String fieldPinyinIndex) {

    }

    public void setFriendSet(int friendSet) {
        this.friendSet = friendSet;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsVisitUser(int isVisitUser) {
        this.isVisitUser = isVisitUser;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNmId(String nmId) {
        this.nmId = nmId;
    }

    public void setOnlineSet(int onlineSet) {
        this.onlineSet = onlineSet;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }


    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setRegTime(long regTime) {
        this.regTime = regTime;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSeachSet(int seachSet) {
        this.seachSet = seachSet;
    }

    public void setSel(boolean isSel) {
        this.isSel = isSel;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserFriend(UserFriendBean userFriend) {
        this.userFriend = userFriend;
    }


    public void setWifiState(int wifiState) {
        this.wifiState = wifiState;
    }

    @Override
    public String toString() {
        // Prints the first group of fields plus avatar; autoAddSub through isVisitUser are left
        // out, and userFriend is printed through its own toString.
        return "UserBean{" +
                "uid=" + uid +
                ", nmId='" + nmId + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", nickName='" + nickName + '\'' +
                ", signature='" + signature + '\'' +
                ", icon='" + icon + '\'' +
                ", letter='" + letter + '\'' +
                ", gender=" + gender +
                ", seachSet=" + seachSet +
                ", friendSet=" + friendSet +
                ", state=" + state +
                ", onlineState=" + onlineState +
                ", regTime=" + regTime +
                ", lastLoginTime=" + lastLoginTime +
                ", userFriend=" + userFriend +
                ", isSel=" + isSel +
                ", avatar='" + avatar + '\'' +
                '}';
    }

    /**
     * Sets uid, nickName and avatar only; icon and userFriend stay null, so the name getters
     * return nickName.
     */
    public UserBean(long uid, String nickName, String avatar) {
        this.uid = uid;
        this.nickName = nickName;
        this.avatar = avatar;
    }

}
