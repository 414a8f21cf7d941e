// Stand-in for kotlinx.coroutines' platform exception handling: the handlers that ServiceLoader finds, and the last
// resort that hands an exception to the current thread's uncaught-exception handler.
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;

public abstract class ErrorHandlers {
    private static final List<ExceptionHandler2> HANDLERS = new ArrayList<>();

    static {
        for (ExceptionHandler2 handler : ServiceLoader.load(ExceptionHandler2.class)) {
            HANDLERS.add(handler);
        }
    }

    public static Collection<ExceptionHandler2> getHandlers() {
        return HANDLERS;
    }

    public static void reportUncaught(Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
