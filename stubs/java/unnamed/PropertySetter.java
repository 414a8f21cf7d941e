// Stand-in for kotlin's KMutableProperty setter type.
package unnamed;

public interface PropertySetter {
}
