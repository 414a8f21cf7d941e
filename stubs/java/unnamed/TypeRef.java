// Stand-in for gson's TypeToken: a Java type to look an adapter up by.
package unnamed;

import java.lang.reflect.Type;

public class TypeRef {
    private final Type type;

    public TypeRef(Type type) {
        this.type = type;
    }

    public static TypeRef of(Type type) {
        return new TypeRef(type);
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeRef && type.equals(((TypeRef) o).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
