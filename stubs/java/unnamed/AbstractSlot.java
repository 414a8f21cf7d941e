// Stand-in for kotlinx.coroutines' AbstractSharedFlowSlot: a slot that one collector of a shared flow takes.
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class AbstractSlot {
    public abstract boolean initialize(Object flow);

    public abstract Continuation[] takeWaiters(Object flow);
}
