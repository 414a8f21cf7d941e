// Stand-in for okio's ByteString under its obfuscated name: d is its companion, d.c encodeUtf8, h the bytes.
package unnamed;

import java.nio.charset.StandardCharsets;

public class i9 extends ByteString {
    public static final Companion d = new Companion();

    protected i9(byte[] bytes) {
        super(bytes);
    }

    public byte[] h() {
        return toByteArray();
    }

    public static final class Companion {
        public i9 c(String text) {
            return new i9(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
