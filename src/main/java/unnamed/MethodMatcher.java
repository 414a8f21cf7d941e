/*
 * Matches one method against a wanted name and parameter classes, given access flags, names and
 * descriptor strings by a caller that scans methods. matchMethod accepts the first method whose
 * name and parameter types fit, then returns null on later calls. The MatchedMethod it stores is
 * built from the static flag and argument slot count. markIfAnnotated sets matched when a
 * descriptor equals MarkerAnnotation's. getExceptions splits the stored result on commas once it
 * is collected.
 */
package unnamed;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MethodMatcher {
    public static String annotationName = ReflectUtil.getDescriptor(MarkerAnnotation.class);
    /**
     * Maps Java primitive names to JVM descriptor letters; matchesType consults it only for array
     * element types.
     */
    public static final Map primitiveDescriptors = new HashMap() {
        {
            put("int", "I");
            put("boolean", "Z");
            put("byte", "B");
            put("char", "C");
            put("short", "S");
            put("float", "F");
            put("long", "J");
            put("double", "D");
        }
    };
    public boolean matched;
    public final String methodName;
    public MatchedMethod matchedMethod;
    public final Class[] paramTypes;

    public MethodMatcher(String str, Class[] clsArr) {
        this.methodName = str;
        this.paramTypes = clsArr;
        this.matchedMethod = null;
    }

    /**
     * Rewrites array names into the form Class.getName uses so they compare with str. "int[][]"
     * becomes "[[I" and a class name x[] becomes "[Lx;". Non-array names, primitives included, are
     * compared unchanged.
     */
    public final boolean matchesType(TypeDescriptor typeDescriptor, String str) {
        String className = typeDescriptor.getClassName();
        StringBuilder sb = new StringBuilder();
        while (className.endsWith("[]")) {
            sb.append('[');
            className = className.substring(0, className.length() - 2);
        }
        if (sb.length() != 0) {
            Map map = primitiveDescriptors;
            if (map.containsKey(className)) {
                className = sb.append((String) map.get(className)).toString();
            } else {
                className = sb.append('L').append(className).append(';').toString();
            }
        }
        return className.equals(str);
    }

    /**
     * Returns an empty array until a method is matched and its MatchedMethod reports collected.
     */
    public String[] getExceptions() {
        MatchedMethod matchedMethod = this.matchedMethod;
        return (matchedMethod == null || !matchedMethod.collected) ? new String[0] : matchedMethod.getResult().split(",");
    }

    public boolean isMatched() {
        return this.matched;
    }

    public void markIfAnnotated(String str) {
        if (annotationName.equals(str)) {
            this.matched = true;
        }
    }

    /**
     * The int is the access flags, tested only for static; str2 is a method descriptor. Returns
     * null once a method has been matched, or on a name, count or type mismatch.
     */
    public MatchedMethod matchMethod(int i, String str, String str2) {
        if (this.matchedMethod != null || !str.equals(this.methodName)) {
            return null;
        }
        TypeDescriptor[] argumentTypes = TypeDescriptor.getArgumentTypes(str2);
        int i2 = 0;
        // long and double arguments take two slots
        for (TypeDescriptor typeDescriptor : argumentTypes) {
            String className = typeDescriptor.getClassName();
            if (className.equals("long") || className.equals("double")) {
                i2++;
            }
        }
        if (argumentTypes.length != this.paramTypes.length) {
            return null;
        }
        for (int i3 = 0; i3 < argumentTypes.length; i3++) {
            if (!matchesType(argumentTypes[i3], this.paramTypes[i3].getName())) {
                return null;
            }
        }
        // Passes 1 for an instance method and 0 for a static one, with the slot count. For
        // example, a static method taking (long, int) gives 0 and 1 + 2 = 3.
        MatchedMethod matchedMethod = new MatchedMethod(!Modifier.isStatic(i) ? 1 : 0, i2 + argumentTypes.length);
        this.matchedMethod = matchedMethod;
        return matchedMethod;
    }
}
