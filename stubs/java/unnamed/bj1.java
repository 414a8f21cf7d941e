// Stand-in for okio's platform text helpers under their obfuscated name; b is toUtf8String.
package unnamed;

import java.nio.charset.StandardCharsets;

public abstract class bj1 {
    public static String b(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
