// Stand-in for gson's TypeAdapter, cut to the write side that ArrayTypeAdapter uses.
package unnamed;

import java.io.IOException;

public abstract class ValueAdapter {
    public abstract void write(JsonWriter out, Object value) throws IOException;
}
