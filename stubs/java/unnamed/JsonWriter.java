// Stand-in for gson's JsonWriter, which the gson fragments and fastjson's ClobSerializer write through: JSON text to a
// Writer, with commas between the values of an array.
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

public class JsonWriter {
    private final Writer out;
    // One entry per open array: true until its first value is written, so later values get a comma.
    private final Deque<Boolean> arrays = new ArrayDeque<>();
    public Strictness strictness = Strictness.LEGACY_STRICT;

    public JsonWriter(Writer out) {
        this.out = out;
    }

    public void setStrictness(Strictness strictness) {
        this.strictness = strictness;
    }

    public void beginArray() throws IOException {
        beforeValue();
        out.write('[');
        arrays.push(true);
    }

    public void endArray() throws IOException {
        arrays.pop();
        out.write(']');
    }

    public void writeNull() throws IOException {
        writeRaw("null");
    }

    public void writeString(String value) throws IOException {
        beforeValue();
        out.write('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                out.write('\\');
                out.write(c);
            } else if (c < 0x20) {
                out.write(String.format("\\u%04x", (int) c));
            } else {
                out.write(c);
            }
        }
        out.write('"');
    }

    /** Writes text that is already JSON as the next value. */
    public void writeRaw(String json) throws IOException {
        beforeValue();
        out.write(json);
    }

    private void beforeValue() throws IOException {
        if (!arrays.isEmpty()) {
            if (!arrays.pop()) {
                out.write(',');
            }
            arrays.push(false);
        }
    }
}
