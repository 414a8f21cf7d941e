/*
 * Loads two native voice-activity libraries when the class is first used and exposes their checks
 * on 16-bit sample arrays, plus their version strings, as static native calls.
 */
package com.solrerel.voice.audio;

/**
 * 这是检测人声的，一个是opus的，一个是webrtc的
 */
public class VAD {
	static {
		System.loadLibrary("VAD_Opus");
		System.loadLibrary("VAD_WebRtc");
	}

	public native static int check_opus_vad(short data[]);

	public native static int check_webrtc_vad(short data[]);

	public native static String get_opus_vad_ver();

	public native static String get_webrtc_vad_ver();
}
