package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte forms of the device protocols: hex text, byte order, little-endian numbers and device
 * text.
 */
public final class BytesCodec {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private BytesCodec() {
    }

    /**
     * Upper-case hex, because a MAC built from it goes to BluetoothAdapter.getRemoteDevice. With
     * spaced set the bytes are separated by spaces, as in the logs ("0A 1B"); otherwise they run on
     * ("0A1B").
     */
    public static String toHexString(byte[] bytes, boolean spaced) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (spaced && i > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        return toHexString(bytes, false);
    }

    /**
     * A reversed copy; the device sends its MAC low byte first.
     */
    public static byte[] reverse(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }

    /**
     * The first eight bytes (or fewer) as a little-endian number, like every number in the device
     * protocols.
     */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (int i = Math.min(bytes.length, 8) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFFL);
        }
        return value;
    }

    /**
     * Device text without the zero bytes that pad it at the end.
     */
    public static byte[] toTextBytes(byte[] bytes) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(bytes, end);
    }

    /**
     * Device text is UTF-8, as are the strings the app sends (ByteUtil.stringToBytes).
     */
    public static String toText(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
