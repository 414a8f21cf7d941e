// Stand-in for kotlin's COROUTINE_SUSPENDED accessor; hands on to kotlin's own marker.
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class SuspendMarkers {
    public static Object suspended() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
