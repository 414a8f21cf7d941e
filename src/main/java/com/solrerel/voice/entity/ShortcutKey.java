/*
 * Pairs a key code with a long key id and an integer key type, storing each value exactly as given
 * through plain getters and setters.
 */
package com.solrerel.voice.entity;

public class ShortcutKey {

	private int keyCode;
	private long keyId;
	private int keyType;

	public int getKeyCode() {
		return keyCode;
	}

	public long getKeyId() {
		return keyId;
	}

	public int getKeyType() {
		return keyType;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public void setKeyId(long keyId) {
		this.keyId = keyId;
	}

	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}
}
