// Stand-in for kotlinx.coroutines' internal CancelHandler: run on cancellation, callable as a (Throwable) -> Unit.
package unnamed;

import kotlin.jvm.functions.Function1;

public abstract class CancelHandler implements Function1 {
    public abstract void onCancellation(Throwable cause);
}
