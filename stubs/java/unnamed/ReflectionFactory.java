// Stand-in for kotlin's ReflectionFactory without kotlin-reflect: a property reference is its own reflected form.
package unnamed;

public abstract class ReflectionFactory {
    public static ReflectedProperty d(AbstractProperty property) {
        return property;
    }
}
