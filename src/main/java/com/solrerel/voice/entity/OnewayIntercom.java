/*
 * Stores a user id, a received time and a one-way duration for one intercom record, each set and
 * returned unchanged through plain getters and setters with no checks.
 */
package com.solrerel.voice.entity;

public class OnewayIntercom {

	private long userId;
	private long receivedTime;
	private int onewayDuration;

	public long getUserId() {
		return userId;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public int getOnewayDuration() {
		return onewayDuration;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public void setOnewayDuration(int onewayDuration) {
		this.onewayDuration = onewayDuration;
	}
}
