// Stand-in for fastjson's ASMUtils.desc: the JVM descriptor of a class.
package unnamed;

/**
 * Builds a descriptor recursively: int[][] gives "[[I", String gives "Ljava/lang/String;", and
 * long falls through to "J".
 */
public abstract class ReflectUtil {
    public static String getDescriptor(Class<?> type) {
        if (type.isArray()) {
            return "[" + getDescriptor(type.getComponentType());
        } else if (!type.isPrimitive()) {
            return "L" + type.getName().replace('.', '/') + ";";
        } else if (type == int.class) {
            return "I";
        } else if (type == void.class) {
            return "V";
        } else if (type == boolean.class) {
            return "Z";
        } else if (type == byte.class) {
            return "B";
        } else if (type == char.class) {
            return "C";
        } else if (type == short.class) {
            return "S";
        } else if (type == double.class) {
            return "D";
        } else if (type == float.class) {
            return "F";
        }
        return "J";
    }
}
