// Stand-in for the AMap SDK's field writer: each text field as a two-byte big-endian length and its UTF-8 bytes.
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class StreamWriter {
    public static void writeField(OutputStream out, String value) throws IOException {
        byte[] bytes = toBytes(value);
        out.write(bytes.length >> 8);
        out.write(bytes.length);
        out.write(bytes);
    }

    /** UTF-8; null gives no bytes. */
    public static byte[] toBytes(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
