/*
 * Mutable composite key of two required classes and an optional third for hash lookups; set lets
 * one instance be refilled as a probe.
 */
package unnamed;

public class MultiClassKey {
    public Class first;
    public Class second;
    public Class third;

    public MultiClassKey() {}

    public MultiClassKey(Class first, Class second, Class third) {
        this.set(first, second, third);
    }

    /**
     * Refilling a key already stored in a hashed collection changes its hashCode, so refill only
     * keys used as probes.
     */
    public void set(Class first, Class second, Class third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            MultiClassKey that = (MultiClassKey) o;
            // first and second are dereferenced here and in hashCode, so both must be non-null;
            // third may be null and is compared null-safely.
            if (!this.first.equals(that.first)) {
                return false;
            } else if (!this.second.equals(that.second)) {
                return false;
            } else {
                return ObjectUtil.equalsNullable(this.third, that.third);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null third contributes 0, so (A, B, null) hashes to 31·(31·hash(A) + hash(B)).
        int result = 31 * this.first.hashCode() + this.second.hashCode();
        result = 31 * result + (this.third != null ? this.third.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MultiClassKey{first=" + this.first + ", second=" + this.second + '}';
    }
}
