// Stand-in for kotlinx.coroutines' ChannelFlow: a flow that runs in a channel of the given context, capacity and overflow.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public abstract class BufferedFlow {
    public final CoroutineContext context;
    public final int capacity;
    public final OverflowStrategy overflow;

    public BufferedFlow(CoroutineContext context, int capacity, OverflowStrategy overflow) {
        this.context = context;
        this.capacity = capacity;
        this.overflow = overflow;
    }

    public abstract Object execute(ChannelScope scope, Continuation continuation);

    @Override
    public String toString() {
        return "context=" + context + ", capacity=" + capacity + ", onBufferOverflow=" + overflow;
    }
}
