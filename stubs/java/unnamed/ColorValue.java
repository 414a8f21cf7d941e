// Stand-in for okio's ByteString as ColorConstants builds it from hex; FACTORY.fromHex is decodeHex.
package unnamed;

public class ColorValue extends ByteString {
    public static final Factory FACTORY = new Factory();

    protected ColorValue(byte[] bytes) {
        super(bytes);
    }

    public static final class Factory {
        public ColorValue fromHex(String hex) {
            if (hex.length() % 2 != 0) {
                throw new IllegalArgumentException("Unexpected hex string: " + hex);
            }
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                // Integer.parseInt accepts a leading sign, so a pair such as "-1" decodes here,
                // where okio's decodeHex throws.
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new ColorValue(bytes);
        }
    }
}
