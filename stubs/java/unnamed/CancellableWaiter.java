// Stand-in for kotlinx.coroutines' CancellableContinuationImpl, cut to what SuspendWaiterSlot uses: a value that
// arrives before the caller suspends is returned by getResult; one that arrives later resumes the delegate.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class CancellableWaiter implements Continuation {
    public final Continuation delegate;
    public final int resumeMode;
    private boolean suspended;
    private boolean resumed;
    private Object result;

    public CancellableWaiter(Continuation delegate, int resumeMode) {
        this.delegate = delegate;
        this.resumeMode = resumeMode;
    }

    // No parent job is tracked here, so there is no cancellation to link.
    public void initCancellability() {
    }

    public synchronized Object getResult() {
        if (resumed) {
            return result;
        }
        suspended = true;
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    @Override
    public CoroutineContext getContext() {
        return delegate.getContext();
    }

    @Override
    public void resumeWith(Object value) {
        synchronized (this) {
            if (!suspended) {
                resumed = true;
                result = value;
                return;
            }
        }
        delegate.resumeWith(value);
    }
}
