// Stand-in for fastjson's JSONException.
package unnamed;

public class JsonSerializeException extends RuntimeException {
    public JsonSerializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
