/*
 * Holds a parameterized type's arguments, owner type and raw type exactly as given, and reports
 * them through the ParameterizedType interface. equals and hashCode compare all three parts by
 * value and tolerate nulls, so instances built from equal parts behave the same as map keys.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public class ParameterizedTypeImpl implements ParameterizedType {
  public final Type[] typeArguments;
  public final Type ownerType;
  public final Type rawType;

  public ParameterizedTypeImpl(Type[] typeArguments, Type ownerType, Type rawType) {
    // The array is kept and later returned without copying, so changing its elements alters equals
    // and hashCode results.
    this.typeArguments = typeArguments;
    this.ownerType = ownerType;
    this.rawType = rawType;
  }

  /**
   * Requires the exact same class, so this never equals another ParameterizedType implementation
   * with identical parts.
   */
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other != null && this.getClass() == other.getClass()) {
      ParameterizedTypeImpl that = (ParameterizedTypeImpl)other;
      if (!Arrays.equals(this.typeArguments, that.typeArguments)) {
        return false;
      } else {
        // Breaking out of the labeled block skips the return false; that happens only when both
        // owners are null or they are equal.
        ownerMatches: {
          if (this.ownerType != null) {
            if (this.ownerType.equals(that.ownerType)) {
              break ownerMatches;
            }
          } else if (that.ownerType == null) {
            break ownerMatches;
          }

          return false;
        }

        if (this.rawType != null) {
          return this.rawType.equals(that.rawType);
        } else {
          return that.rawType == null;
        }
      }
    } else {
      return false;
    }
  }

  public Type[] getActualTypeArguments() {
    return this.typeArguments;
  }

  public Type getOwnerType() {
    return this.ownerType;
  }

  public Type getRawType() {
    return this.rawType;
  }

  public int hashCode() {
    int result;
    int hash;
    int ownerHash;
    // Computes (argsHash*31 + ownerHash)*31 + rawHash, with 0 for any null part; for example,
    // argsHash 1, a null owner and rawHash 2 give (31+0)*31+2 = 963.
    hash = this.typeArguments != null ? Arrays.hashCode(this.typeArguments) : 0;
    result = hash * 31;
    if (this.ownerType != null) {
      ownerHash = this.ownerType.hashCode();
    } else {
      ownerHash = 0;
    }

    result = (result + ownerHash) * 31;
    if (this.rawType != null) {
      hash = this.rawType.hashCode();
    } else {
      hash = 0;
    }

    return result + hash;
  }
}
