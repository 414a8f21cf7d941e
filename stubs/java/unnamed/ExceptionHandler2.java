// Stand-in for kotlinx.coroutines' CoroutineExceptionHandler.
package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * A plain interface here, not a CoroutineContext.Element as kotlinx.coroutines'
 * CoroutineExceptionHandler is.
 */
public interface ExceptionHandler2 {
    void handleException(CoroutineContext context, Throwable exception);
}
