package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Payloads of the soundbox commands: song ids and names, and text sent to the device.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static int unsigned(byte b, int mask) {
        return b & mask;
    }

    /**
     * The song id in the first two bytes, low byte first.
     */
    public static int parseSongId(byte[] data) {
        return (data[1] & 0xFF) << 8 | data[0] & 0xFF;
    }

    /**
     * The name bytes after the two-byte id.
     */
    public static byte[] parseSongName(byte[] data) {
        return Arrays.copyOfRange(data, 2, data.length);
    }

    public static String decodeText(byte[] bytes) {
        return BytesCodec.toText(BytesCodec.toTextBytes(bytes));
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
