// Stand-in for kotlin's KProperty1 base, whose Getter type a property reference hands out.
package unnamed;

public interface PropertyBase {
    interface Getter {
    }
}
