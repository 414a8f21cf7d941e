// Stand-in for kotlinx.coroutines' internal UndispatchedCoroutine: a frame that keeps the thread context to restore.
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public abstract class UndispatchedCoroutine implements CoroutineStackFrame {
    public CoroutineContext savedContext;
    public Object savedOldValue;

    public void saveThreadContext(CoroutineContext context, Object oldValue) {
        this.savedContext = context;
        this.savedOldValue = oldValue;
    }
}
