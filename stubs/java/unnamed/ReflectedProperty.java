// Stand-in for kotlin.reflect's KProperty, what a property reference resolves to.
package unnamed;

public interface ReflectedProperty {
}
