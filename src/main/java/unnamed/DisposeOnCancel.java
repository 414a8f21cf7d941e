/*
 * Adapts a coroutine DisposableHandle into a cancellation handler: invoking it with the
 * cancellation cause disposes the handle, ignores the cause, and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlinx.coroutines.DisposableHandle;

public final class DisposeOnCancel extends CancelHandler {
  public final DisposableHandle handle;

  public DisposeOnCancel(DisposableHandle handle) {
    this.handle = handle;
  }

  @Override
  public void onCancellation(Throwable cause) {
    handle.dispose();
  }

  @Override
  public Object invoke(Object o) {
    onCancellation((Throwable) o);
    return Unit.INSTANCE;
  }

  @Override
  public String toString() {
    return "DisposeOnCancel["+handle+']';
  }
}
