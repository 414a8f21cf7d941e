// Stand-in for kotlin's CallableReference as a property reference: bound receiver, owner, name and signature, and a
// reflected form computed once. Without kotlin-reflect the reference is its own reflected form and can't be used so.
package unnamed;

public abstract class AbstractProperty implements ReflectedProperty {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;
    private ReflectedProperty reflected;

    public AbstractProperty(Object receiver, Class owner, String name, String signature, int flags) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }

    public abstract ReflectedProperty computeReflected();

    public ReflectedProperty getReflected() {
        if (reflected == null) {
            reflected = computeReflected();
        }
        if (reflected == this) {
            throw new UnsupportedOperationException("Reflection on property " + name + " is not available");
        }
        return reflected;
    }
}
