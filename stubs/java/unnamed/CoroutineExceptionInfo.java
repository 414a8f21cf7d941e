// Stand-in for kotlinx.coroutines' DiagnosticCoroutineContextException: names the context an exception came from.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineExceptionInfo extends RuntimeException {
    public CoroutineExceptionInfo(CoroutineContext context) {
        super(String.valueOf(context));
    }
}
