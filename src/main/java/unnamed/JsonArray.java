/*
 * Wraps a gson array; each read goes straight through to it, without copying.
 */
package unnamed;

/**
 * A JSON array read by index.
 */
public class JsonArray extends JsonValue {
    private final com.google.gson.JsonArray json;

    JsonArray(com.google.gson.JsonArray json) {
        this.json = json;
    }

    public int length() {
        return json.size();
    }

    public String getString(int index) {
        // gson throws for an index outside 0 to length() - 1.
        return json.get(index).getAsString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
