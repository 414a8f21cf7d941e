// Stand-in for kotlin's ArraysKt.singleOrNull.
package unnamed;

public abstract class ArrayUtils {
    public static Object singleOrNull(Object[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
