/*
 * Property reference that forwards delegate, getter and setter lookups to the object getReflected
 * returns, cast to PropertyReference. computeReflected supplies ReflectionFactory.d(this).
 * invoke(obj) is simply get(obj).
 */
package unnamed;

public abstract class DelegatingProperty extends AbstractProperty implements PropertyReference {
    public DelegatingProperty(Object obj, Class cls, String str, String str2, int i) {
        super(obj, cls, str, str2, i);
    }

    @Override
    public Object getDelegate(Object obj) {
        return ((PropertyReference) getReflected()).getDelegate(obj);
    }

    @Override
    public PropertyAccessors.Getter getGetter() {
        return ((PropertyReference) getReflected()).getGetter();
    }

    @Override
    public PropertyReference.Setter getSetter() {
        return ((PropertyReference) getReflected()).getSetter();
    }

    /**
     * Narrowing cast of the forwarded getter; it throws ClassCastException if the reflected object
     * returns another getter type, and the setter accessor below works the same way.
     */
    public PropertyBase.Getter getPropertyGetter() {
        return (PropertyBase.Getter) getGetter();
    }

    public PropertySetter getPropertySetter() {
        return (PropertySetter) getSetter();
    }

    @Override
    public Object invoke(Object obj) {
        return get(obj);
    }

    @Override
    public ReflectedProperty computeReflected() {
        return ReflectionFactory.d(this);
    }
}
