package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/**
 * A JSON object read by key. Missing keys give null for text and 0 for numbers.
 */
public class JsonObject extends JsonValue {
    private final com.google.gson.JsonObject json;

    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    JsonObject(com.google.gson.JsonObject json) {
        this.json = json;
    }

    public JsonObject put(String key, Object value) {
        json.add(key, JsonParser.GSON.toJsonTree(value));
        return this;
    }

    public boolean containsKey(String key) {
        return json.has(key);
    }

    /**
     * A string value as it is; any other value as its JSON text.
     */
    public String getString(String key) {
        JsonElement e = json.get(key);
        if (e == null || e instanceof JsonNull) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public int getIntValue(String key) {
        JsonElement e = json.get(key);
        return e == null || e instanceof JsonNull ? 0 : e.getAsInt();
    }

    public long getLongValue(String key) {
        JsonElement e = json.get(key);
        return e == null || e instanceof JsonNull ? 0L : e.getAsLong();
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
