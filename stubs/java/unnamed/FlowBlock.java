// Stand-in for the suspending block of a kotlinx.coroutines channel flow.
package unnamed;

import kotlin.coroutines.Continuation;

public interface FlowBlock {
    Object invoke(ChannelScope scope, Continuation continuation);
}
