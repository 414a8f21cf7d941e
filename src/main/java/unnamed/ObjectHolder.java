/*
 * Serializable box around one mutable object; its string form is that object's, or "null" when the
 * box is empty.
 */
package unnamed;

import java.io.Serializable;

/**
 * 持有单个对象的可序列化容器
 */
public final class ObjectHolder implements Serializable {

    public Object value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
