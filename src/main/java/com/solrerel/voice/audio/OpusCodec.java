package com.solrerel.voice.audio;

public class OpusCodec {
	static {
		System.loadLibrary("OpusCodec_48khz_16bit_mono");
	}
	// 48000,16,单声道
	public native static int encodeBytes(short pcmsValue[], byte opusValue[]);

	// 48000,16,单声道
	public native static int decodeBytes(byte opuValue[], short outputValue[]);

	public native static String getVersion();

	/**
	 * Writes each sample little-endian, low byte first, so 0x1234 becomes 0x34, 0x12. The output
	 * is twice the input length, and an empty array gives an empty one.
	 */
	public static byte[] shortArrayToByteArray(short[] shortArray) {
		int arrayLength = shortArray.length;
		byte[] byteArray = new byte[arrayLength * 2]; // 每个 short 占 2 个 byte

		for (int i = 0; i < arrayLength; i++) {
			// 将 short 拆分为两个 byte
			byte byte1 = (byte) shortArray[i];         // 低 8 位
			byte byte2 = (byte) (shortArray[i] >> 8);  // 高 8 位
			byteArray[i * 2] = byte1;                  // 将低 8 位存入 byte 数组
			byteArray[i * 2 + 1] = byte2;              // 将高 8 位存入 byte 数组
		}

		return byteArray;
	}

}
