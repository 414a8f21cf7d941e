// Stand-in for gson's JsonPrimitive as the JsonValue fragment tests for it: a string, number or boolean.
package unnamed;

public final class JsonPrimitive extends JsonValue {
    public final Object value;

    public JsonPrimitive(String value) {
        this.value = value;
    }

    public JsonPrimitive(Number value) {
        this.value = value;
    }

    public JsonPrimitive(Boolean value) {
        this.value = value;
    }
}
