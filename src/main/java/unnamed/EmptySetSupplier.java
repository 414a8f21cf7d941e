/*
 * Returns the shared immutable empty set from Collections on every call.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySetSupplier implements SetSupplier {
  @Override
  public Set get() {
    return Collections.EMPTY_SET;
  }
}
