// Stand-in for gson's Gson as the ArrayTypeAdapter fragment uses it: the adapter for a type, from the array factory,
// else one that writes the value as the JSON text that the app's JsonParser (gson) gives.
package unnamed;

public class JsonSerializer {
    public ValueAdapter getAdapter(TypeRef type) {
        ValueAdapter adapter = ArrayTypeAdapter.FACTORY.create(this, type);
        if (adapter != null) {
            return adapter;
        }
        return new ValueAdapter() {
            @Override
            public void write(JsonWriter out, Object value) throws java.io.IOException {
                out.writeRaw(JsonParser.toJson(value));
            }
        };
    }
}
