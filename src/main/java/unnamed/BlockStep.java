/*
 * A BufferedFlow step whose execute runs the stored FlowBlock against the given ChannelScope and
 * continuation. The context, capacity and overflow strategy go unchanged to the superclass.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public abstract class BlockStep extends BufferedFlow {
    public final FlowBlock block;

    public BlockStep(FlowBlock block, CoroutineContext context, int capacity, OverflowStrategy overflow) {
        super(context, capacity, overflow);
        this.block = block;
    }

    // Passes the suspension marker through, otherwise completes with Unit.
    public static Object runBlock(BlockStep blockStep, ChannelScope scope, Continuation continuation) {
        Object result = blockStep.block.invoke(scope, continuation);
        // Any result other than the suspension marker becomes Unit, so callers see either
        // suspension or completion and never the block's own value.
        return result == SuspendMarkers.suspended() ? result : Unit.INSTANCE;
    }

    @Override
    public Object execute(ChannelScope scope, Continuation continuation) {
        return runBlock(this, scope, continuation);
    }

    @Override
    public String toString() {
        return "block[" + this.block + "] -> " + super.toString();
    }
}
