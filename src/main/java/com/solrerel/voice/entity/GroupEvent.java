package com.solrerel.voice.entity;

import java.util.List;

/**
 * The JSON payload of a group event message: type 1..10, who did it and to whom, and the new
 * group name for a rename.
 */
public class GroupEvent {
    private int type;
    private long inviterId;
    private List<Long> beInviterId;
    private String msgText;

    public int getType() {
        return type;
    }

    public long getInviterId() {
        return inviterId;
    }

    public List<Long> getBeInviterId() {
        return beInviterId;
    }

    public String getMsgText() {
        return msgText;
    }
}
