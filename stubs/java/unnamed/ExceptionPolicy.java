// Stand-in for kotlinx.coroutines' ScopeCoroutine as ExceptionRetryPolicy uses it: a scope over a context and the
// continuation it completes, which keeps the first failure handed to it.
package unnamed;

public abstract class ExceptionPolicy {
    public final vg context;
    public final ng continuation;
    private Throwable failure;

    public ExceptionPolicy(vg context, ng continuation) {
        this.context = context;
        this.continuation = continuation;
    }

    public abstract boolean shouldRetry(Throwable e);

    /** True when e is the first failure, which this scope then keeps. */
    public synchronized boolean handleException(Throwable e) {
        if (failure != null) {
            return false;
        }
        failure = e;
        return true;
    }
}
