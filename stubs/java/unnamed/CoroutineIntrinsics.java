// Stand-in for kotlin's coroutine intrinsics accessor; hands on to kotlin's own COROUTINE_SUSPENDED.
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class CoroutineIntrinsics {
    public static Object getCOROUTINE_SUSPENDED() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
