/*
 * Runs the stored block with the collector and continuation, passes the g00.c() marker through
 * unchanged, and returns cc1.a for any other result.
 */
package unnamed;

public final class SuspendWrapper extends y
{
    public final mu block;
    
    public SuspendWrapper(final mu block) {
        this.block = block;
    }
    
    @Override
    public Object b(final gs collector, final ng continuation) {
        final Object invoke = this.block.invoke(collector, continuation);
        if (invoke == g00.c()) {
            return invoke;
        }
        return cc1.a;
    }
}
