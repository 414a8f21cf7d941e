// Stand-in for kotlin's debug probes; hands on to kotlin's probeCoroutineSuspended.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

public abstract class ProbeUtils {
    public static void probeSuspended(Continuation continuation) {
        DebugProbesKt.probeCoroutineSuspended(continuation);
    }
}
