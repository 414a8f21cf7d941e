// Stand-in for gson's Streams.write, for the JsonValue fragment: null and primitives are written here, and an object
// or array as the JSON text its own toString gives.
package unnamed;

import java.io.IOException;

public abstract class Streams {
    public static void write(JsonValue value, JsonWriter writer) throws IOException {
        if (value == null || value.isJsonNull()) {
            writer.writeNull();
        } else if (value.isJsonPrimitive()) {
            Object primitive = value.getAsJsonPrimitive().value;
            if (primitive instanceof String) {
                writer.writeString((String) primitive);
            } else {
                writer.writeRaw(String.valueOf(primitive));
            }
        } else {
            writer.writeRaw(value.toString());
        }
    }
}
