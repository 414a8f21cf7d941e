// Stand-in for kotlin's KProperty, whose Getter type a property reference hands out.
package unnamed;

public interface PropertyAccessors {
    interface Getter {
    }
}
