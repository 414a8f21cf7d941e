// Stand-in for kotlin's KProperty1 as DelegatingProperty implements it.
package unnamed;

public interface PropertyReference {
    Object get(Object receiver);

    Object getDelegate(Object receiver);

    PropertyAccessors.Getter getGetter();

    Setter getSetter();

    Object invoke(Object receiver);

    interface Setter {
    }
}
