/*
 * A serializable, mutable long box whose string form is the bare number.
 */
package unnamed;

import java.io.Serializable;

public final class LongHolder implements Serializable {
  public long value;

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
