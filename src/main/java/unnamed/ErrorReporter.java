/*
 * Routes exceptions to error reporting. reportError gives a coroutine failure to every registered
 * handler, then attaches the coroutine context as a suppressed CoroutineExceptionInfo and passes
 * the original exception to ErrorHandlers.reportUncaught. report forwards a throwable with a class
 * name and a method name to ErrorReporter2.logException.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import java.util.Collection;

public abstract class ErrorReporter {
    public static final void reportError(CoroutineContext context, Throwable originalException) {
        for (ExceptionHandler2 handler : (Collection<ExceptionHandler2>) ErrorHandlers.getHandlers()) {
            try {
                // A handler that throws does not stop the loop: its failure is merged with the
                // original exception and reported on its own, and the remaining handlers still
                // run.
                handler.handleException(context, originalException);
            } catch (Throwable throwable) {
                ErrorHandlers.reportUncaught(ThrowableUtils.merge(originalException, throwable));
            }
        }
        try {
            // Any failure while attaching the context info is swallowed, so the original exception
            // is still reported below.
            ThrowablesKt.addSuppressed(originalException, new CoroutineExceptionInfo(context));
        } catch (Throwable unused) {
        }
        ErrorHandlers.reportUncaught(originalException);
    }

    // The AMap statistics fragments (BinaryMessage, ProxyUtils, RecordStore) report their failures under this name.
    public static void report(Throwable throwable, String className, String methodName) {
        ErrorReporter2.logException(throwable, className, methodName);
    }
}
