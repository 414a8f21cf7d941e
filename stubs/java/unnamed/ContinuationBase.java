// Stand-in for kotlin's internal BaseContinuationImpl: a continuation that knows the one to resume on completion.
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class ContinuationBase implements Continuation {
    public final Continuation completion;

    public ContinuationBase(Continuation completion) {
        this.completion = completion;
    }
}
