// Stand-in for gson's TypeAdapterRuntimeTypeWrapper as ArrayTypeAdapter wraps its component adapter: writes each
// element through that adapter.
package unnamed;

import java.io.IOException;

public class ElementAdapter extends ValueAdapter {
    public final JsonSerializer serializer;
    public final ValueAdapter delegate;
    public final Class<?> type;

    public ElementAdapter(JsonSerializer serializer, ValueAdapter delegate, Class<?> type) {
        this.serializer = serializer;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        delegate.write(out, value);
    }
}
