/*
 * Describes one entry of a recent-chat list: a uid and type, a name, last content, a timestamp and
 * an avatar, plus the isTop, unReadCount and isAt integers. An instance starts either empty or
 * from a uid and type, and every other field is filled through setters.
 */
package com.solrerel.voice.entity;

public class RecentChatBean {
    private long uid;
    private int type;
    private String name;
    private String content;
    private long timestamp;
    private String avatar;
	/**
	 * Kept as an int rather than a boolean; no method in this class interprets its value, and isAt
	 * is stored the same way.
	 */
	private int isTop;
	private int unReadCount;
	private int isAt;

    public RecentChatBean() {
    }

    public String getAvatar() {
        return avatar;
    }
    public String getContent() {
        return content;
    }
    public int getIsAt() {
        return isAt;
    }
    public int getIsTop() {
        return isTop;
    }
    public String getName() {
        return name;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public int getType() {
        return type;
    }
    public long getUid() {
        return uid;
    }
	public int getUnReadCount() {
		return unReadCount;
	}
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setIsAt(int isAt) {
        this.isAt = isAt;
    }
    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setUid(long uid) {
        this.uid = uid;
    }
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

    @Override
	public String toString() {
		// Includes every field except isAt, so entries that differ only in that flag print the
		// same text.
		return "RecentChatBean{" + "uid="
				+ uid + ", type=" + type
				+ ", name='" + name + '\'' + ", content='"
						+ content + '\'' + ", timestamp=" + timestamp
				+ ", avatar='" + avatar + '\'' + ", isTop=" + isTop
				+ ", unReadCount=" + unReadCount + '}';
	}
    /**
     * Sets only uid and type; the strings stay null and the other numbers stay zero until their
     * setters run.
     */
    public RecentChatBean(long uid, int type) {
        this.uid = uid;
        this.type = type;
    }
}
