/*
 * Pairs a text with a list of Long ids kept as atIds, with plain access only.
 */
package com.solrerel.voice.entity;

import java.util.List;

public class AtTextBean {
    private List<Long> atIds;
    private String text;

    public List<Long> getAtIds() {
        return atIds;
    }

    public void setAtIds(List<Long> atIds) {
        this.atIds = atIds;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Stores the given list reference as it is; the no-arg constructor below leaves both fields
     * null.
     */
    public AtTextBean(List<Long> atIds, String text) {
        this.atIds = atIds;
        this.text = text;
    }

    public AtTextBean() {
    }
}
