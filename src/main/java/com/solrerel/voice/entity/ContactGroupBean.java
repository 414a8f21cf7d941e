/*
 * Groups a list of ContactBean entries under a name, a key and a type from the nested enum, with
 * plain access only.
 */
package com.solrerel.voice.entity;

import java.util.List;

public class ContactGroupBean {
    private ContactGroupType type;
    private String groupName;
    private List<ContactBean> contacts;

    private String key;

    public List<ContactBean> getContacts() {
        return contacts;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getKey() {
        return key;
    }

    public ContactGroupType getType() {
        return type;
    }

    public void setContacts(List<ContactBean> contacts) {
        this.contacts = contacts;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(ContactGroupType type) {
        this.type = type;
    }

    /**
     * Two kinds of group. Nothing in this class ties the type to what the contacts list holds.
     */
    public enum ContactGroupType {
        Fixed, NormalContact
    }
}
