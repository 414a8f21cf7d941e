/*
 * Answers the retry question by passing the throwable to the inherited handleException and
 * returning its result unchanged.
 */
package unnamed;

public final class ExceptionRetryPolicy extends ExceptionPolicy {
    public ExceptionRetryPolicy(vg context, ng continuation) {
        super(context, continuation);
    }

    @Override // unnamed.ExceptionPolicy
    public boolean shouldRetry(Throwable e) {
        return handleException(e);
    }
}
