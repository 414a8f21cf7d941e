/*
 * Declares a Flow that can be fused with a new coroutine context, buffer capacity and overflow
 * policy. Defaults.fuse fills in any omitted arguments, then calls fuse on the given instance.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface Fuser extends Flow {
  Flow fuse(CoroutineContext context, int capacity, BufferOverflow overflow);
  
  public static abstract class Defaults {
    /**
     * Each mask bit marks an omitted argument: 0x1 uses EmptyCoroutineContext, 0x2 uses capacity
     * -3 and 0x4 uses SUSPEND. For example, mask 0x6 keeps the given context. A non-null handler
     * always throws.
     */
    public static Flow fuse(Fuser fuser, CoroutineContext context, int capacity, BufferOverflow overflow, int mask, Object handler) {
      if (handler != null)
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse"); 
      if ((mask & 0x1) != 0)
        context = EmptyCoroutineContext.INSTANCE; 
      if ((mask & 0x2) != 0)
        capacity = -3; 
      if ((mask & 0x4) != 0)
        overflow = BufferOverflow.SUSPEND; 
      return fuser.fuse(context, capacity, overflow);
    }
  }
}
