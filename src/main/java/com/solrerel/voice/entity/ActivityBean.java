/*
 * Carries one activity's title, state, link texts and image JSON, and getImgUrl turns the stored
 * image JSON into a URL.
 */
package com.solrerel.voice.entity;

import unnamed.JsonParser;

public class ActivityBean {
    private String activityImg;
    private String activityLink;
    private String activityRuleLink;

    private String activityTitle;
    private int state;

    public String getActivityImg() {
        return activityImg;
    }

    public void setActivityImg(String activityImg) {
        this.activityImg = activityImg;
    }

    public String getActivityLink() {
        return activityLink;
    }

    public void setActivityLink(String activityLink) {
        this.activityLink = activityLink;
    }

    public String getActivityRuleLink() {
        return activityRuleLink;
    }

    public void setActivityRuleLink(String activityRuleLink) {
        this.activityRuleLink = activityRuleLink;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public int getState() {
        return state;
    }

    /**
     * Parses activityImg as ImageBean JSON and returns its URL. Any exception makes it return
     * null, including the NullPointerException raised when the parse yields null.
     * AccountBean.getIcon returns an empty string in the same cases.
     */
    public String getImgUrl() {
        try {
            return JsonParser.fromJson(activityImg, ImageBean.class).getUrl();
        } catch (Exception e) {
            return null;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

}
