/*
 * Continuation base whose context is always EmptyCoroutineContext, rejecting at construction any
 * completion that carries another context.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * 所创建出来的 Continuation，其上下文一定为 EmptyCoroutineContext
 */
public abstract class RestrictedContinuation extends ContinuationBase {
    public RestrictedContinuation(Continuation completion) {
        super(completion);
        // A null completion is accepted; the check compares against the singleton instance by
        // identity.
        if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

}
