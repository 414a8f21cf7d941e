/*
 * Records exception as suppressed by th through the default logger, but skips the case where both
 * are the same object.
 */
package unnamed;

public abstract class ThrowablesKt {
    public static void addSuppressed(Throwable th, Throwable exception) {
        e00.e(th, "<this>");
        e00.e(exception, "exception");
        if (th != exception) {
            Defaults.DEFAULT_LOGGER.addSuppressedException(th, exception);
        }
    }
}
