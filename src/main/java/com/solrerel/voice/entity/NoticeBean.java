/*
 * Holds one notice as plain mutable fields: title, message and action text, the toastType and type
 * integer codes, a long key and an attached Device. Values are set and read through paired
 * accessors, and nothing is checked or derived along the way.
 */
package com.solrerel.voice.entity;

public class NoticeBean {

	private String title;
	private String message;
	private String action;
	private int toastType;
	private int type;
	private long key;
	private Device device;

	public String getTitle() {
		return title;
	}

	public Device getDevice() {
		return device;
	}

	public long getKey() {
		return key;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getToastType() {
		return toastType;
	}

	public void setToastType(int toastType) {
		this.toastType = toastType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Lists action, toastType, type, title and message only; key and device are left out, so
		// two notices that differ only in those print the same text.
		return "NoticeBean{" +
				"action='" + action + '\'' +
				", toastType=" + toastType +
				", type=" + type +
				", title='" + title + '\'' +
				", message='" + message + '\'' +
				'}';
	}
}
