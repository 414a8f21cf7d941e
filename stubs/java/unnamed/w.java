// Stand-in for kotlin's AbstractCoroutineContextKey under its obfuscated name: a key made from a base key and a cast
// from context elements to its own element type.
package unnamed;

public class w {
    public final Object baseKey;
    public final yt safeCast;

    public w(Object baseKey, yt safeCast) {
        this.baseKey = baseKey;
        this.safeCast = safeCast;
    }
}
