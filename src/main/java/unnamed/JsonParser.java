package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON text to and from the app's beans and to JsonObject, through gson. Beans map field by
 * field under their Java names.
 */
public final class JsonParser {
    static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /**
     * Null for null or empty text; other text that is not a JSON object throws.
     */
    public static JsonObject parseObject(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return new JsonObject(com.google.gson.JsonParser.parseString(text).getAsJsonObject());
    }

    public static <T> T fromJson(String text, Class<T> type) {
        return GSON.fromJson(text, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonList(String text, Class<T> type) {
        return (List<T>) GSON.fromJson(text, TypeToken.getParameterized(List.class, type).getType());
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
