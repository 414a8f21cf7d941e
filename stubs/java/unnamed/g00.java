// Stand-in for kotlin's coroutine intrinsics under their obfuscated name; c() is COROUTINE_SUSPENDED.
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class g00 {
    public static Object c() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
