// Stand-in for the AMap SDK's field writer under the name BinaryMessage uses; writeString is StreamWriter.writeField.
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public abstract class StringCodec extends StreamWriter {
    public static void writeString(OutputStream out, String value) throws IOException {
        writeField(out, value);
    }
}
