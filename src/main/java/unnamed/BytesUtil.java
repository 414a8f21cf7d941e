package unnamed;

/**
 * Record-list payloads: numbers and hex text.
 */
public final class BytesUtil {
    private BytesUtil() {
    }

    /**
     * The first four bytes (or fewer) as a little-endian number.
     */
    public static int toInt(byte[] data) {
        return (int) BytesCodec.bytesToLong(data.length > 4 ? java.util.Arrays.copyOf(data, 4) : data);
    }

    public static String toHexString(byte[] bytes) {
        return BytesCodec.toHexString(bytes, false);
    }

    /**
     * The device text that the hex digits spell, without trailing zero bytes.
     */
    public static String fromHexString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return BytesCodec.toText(BytesCodec.toTextBytes(bytes));
    }
}
