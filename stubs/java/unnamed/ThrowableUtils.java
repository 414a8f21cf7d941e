// Stand-in for kotlinx.coroutines' handlerException: a handler's own failure, with the original one suppressed in it.
package unnamed;

public abstract class ThrowableUtils {
    public static Throwable merge(Throwable original, Throwable thrown) {
        if (original == thrown) {
            return original;
        }
        RuntimeException merged = new RuntimeException("Exception while trying to handle coroutine exception", thrown);
        merged.addSuppressed(original);
        return merged;
    }
}
