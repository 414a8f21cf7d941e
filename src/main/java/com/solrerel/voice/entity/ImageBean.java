package com.solrerel.voice.entity;

import java.io.Serializable;

/**
 * An image as the server describes it in JSON (the icon and activityImg fields): its url.
 */
public class ImageBean implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
