/*
 * Limits IdentityBase equality to IdentityKey instances and keeps the inherited hash code.
 */
package unnamed;

public final class IdentityKey extends IdentityBase {

  @Override
  public boolean equals(Object o) {
    return o instanceof IdentityKey && super.equals(o);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
