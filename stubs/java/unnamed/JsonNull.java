// Stand-in for gson's JsonNull as the JsonValue fragment tests for it: the one JSON null.
package unnamed;

public final class JsonNull extends JsonValue {
    public static final JsonNull INSTANCE = new JsonNull();
}
