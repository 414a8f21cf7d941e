package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

/**
 * A JSON object read the way the Bluetooth layer reads its stored settings: getObject and
 * getArray give null for a missing key, getInt 0 and getString null.
 */
public class JsonObjectWrapper {
    private final com.google.gson.JsonObject json;

    public JsonObjectWrapper(String text) {
        this(com.google.gson.JsonParser.parseString(text).getAsJsonObject());
    }

    JsonObjectWrapper(com.google.gson.JsonObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    /**
     * True for a missing key as well as for a JSON null.
     */
    public boolean isNull(String key) {
        JsonElement e = json.get(key);
        return e == null || e instanceof JsonNull;
    }

    public JsonObjectWrapper getObject(String key) {
        return isNull(key) ? null : new JsonObjectWrapper(json.getAsJsonObject(key));
    }

    public JsonArray getArray(String key) {
        return isNull(key) ? null : new JsonArray(json.getAsJsonArray(key));
    }

    public int getInt(String key) {
        return isNull(key) ? 0 : json.get(key).getAsInt();
    }

    public String getString(String key) {
        return isNull(key) ? null : json.get(key).getAsString();
    }
}
