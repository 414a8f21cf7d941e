/*
 * Parses JVM type and method descriptors such as "I", "[J", "Ljava/lang/String;" and "(IJ)D".
 * Primitive and void types are shared constants with no buffer; array and object types (sort 9 and
 * 10) are views into a char array, given by an offset and a length. getTypeAt parses one type at
 * an offset, getArgumentTypes and getArgumentsAndReturnSizes walk a method descriptor from just
 * after '(' to ')', and getClassName, getDescriptor and getInternalName turn a parsed type back
 * into text.
 */
package unnamed;

public class TypeDescriptor {
    /**
     * Sorts 0 to 8 identify void and the primitives, arrays use 9 and object types 10; each
     * constant has length 1, the width of its one-letter descriptor.
     */
    public static final TypeDescriptor VOID_TYPE = new TypeDescriptor(0, null, 1443168256, 1);
    public static final TypeDescriptor BOOLEAN_TYPE = new TypeDescriptor(1, null, 1509950721, 1);
    public static final TypeDescriptor CHAR_TYPE = new TypeDescriptor(2, null, 1124075009, 1);
    public static final TypeDescriptor BYTE_TYPE = new TypeDescriptor(3, null, 1107297537, 1);
    public static final TypeDescriptor SHORT_TYPE = new TypeDescriptor(4, null, 1392510721, 1);
    public static final TypeDescriptor INT_TYPE = new TypeDescriptor(5, null, 1224736769, 1);
    public static final TypeDescriptor FLOAT_TYPE = new TypeDescriptor(6, null, 1174536705, 1);
    public static final TypeDescriptor LONG_TYPE = new TypeDescriptor(7, null, 1241579778, 1);
    public static final TypeDescriptor DOUBLE_TYPE = new TypeDescriptor(8, null, 1141048066, 1);
    /**
     * For an object type off and len cover the internal name without the leading 'L' and trailing
     * ';'; for an array they cover the whole text from the first '['.
     */
    public final int len;
    public final int off;
    public final char[] buf;
    public final int sort;

    public TypeDescriptor(int sort, char[] buf, int off, int len) {
        this.sort = sort;
        this.buf = buf;
        this.off = off;
        this.len = len;
    }

    /**
     * Makes two passes: the first counts arguments, skipping object names up to ';' and not
     * counting '[' itself so an array counts once through its element; the second parses each with
     * getTypeAt. For "(I[JLjava/lang/String;)V" the count is 3 and the results are int, the array
     * [J and java/lang/String.
     */
    public static TypeDescriptor[] getArgumentTypes(String methodDescriptor) {
        char[] buf = methodDescriptor.toCharArray();
        int off = 1;
        int size = 0;
        while (true) {
            int off2 = off + 1;
            char c = buf[off];
            if (c == ')') {
                TypeDescriptor[] args = new TypeDescriptor[size];
                int off3 = 1;
                int size3 = 0;
                while (buf[off3] != ')') {
                    TypeDescriptor arg = getTypeAt(buf, off3);
                    args[size3] = arg;
                    // Advances by each descriptor's full width: len for primitives (1) and arrays,
                    // len plus 2 for an object type, whose len leaves out 'L' and ';'. In the
                    // example the offset goes 1, 2, 4, then 22, which is ')'.
                    off3 += arg.len + (arg.sort == 10 ? 2 : 0);
                    size3++;
                }
                return args;
            } else if (c == 'L') {
                while (true) {
                    off = off2 + 1;
                    if (buf[off2] == ';') {
                        break;
                    }
                    off2 = off;
                }
                size++;
            } else {
                if (c != '[') {
                    size++;
                }
                off = off2;
            }
        }
    }

    /**
     * Packs argument slots and return size into one int: the slot count, starting from 1 with long
     * and double taking 2, shifted left by 2 and ORed with a return size of 0, 1 or 2. For "(IJ)D"
     * the slots are 1+1+2=4 and the return size 2, so the result is 18.
     */
    public static int getArgumentsAndReturnSizes(String desc) {
        int n = 1;
        int n2 = 1;
        while (true) {
            int n3 = n + 1;
            char c = desc.charAt(n);
            if (c == ')') {
                char ret = desc.charAt(n3);
                return (n2 << 2) | (ret == 'V' ? 0 : (ret == 'D' || ret == 'J') ? 2 : 1);
            } else if (c == 'L') {
                while (true) {
                    n = n3 + 1;
                    if (desc.charAt(n3) == ';') {
                        break;
                    }
                    n3 = n;
                }
                n2++;
            } else if (c == '[') {
                // An array takes one slot, whatever its element type.
                while ((c = desc.charAt(n3)) == '[') {
                    n3++;
                }
                if (c == 'L') {
                    while (desc.charAt(n3) != ';') {
                        n3++;
                    }
                }
                n = n3 + 1;
                n2++;
            } else {
                if (c == 'D' || c == 'J') {
                    n2 += 2;
                } else {
                    n2++;
                }
                n = n3;
            }
        }
    }

    public static TypeDescriptor getType(String typeDescriptor) {
        return getTypeAt(typeDescriptor.toCharArray(), 0);
    }

    /**
     * Any character not listed is taken as the start of an object type, so input must be well
     * formed: a missing ';' runs past the array end and throws ArrayIndexOutOfBoundsException.
     */
    public static TypeDescriptor getTypeAt(char[] buf, int off) {
        int n;
        switch (buf[off]) {
            case 'B':
                return BYTE_TYPE;
            case 'C':
                return CHAR_TYPE;
            case 'D':
                return DOUBLE_TYPE;
            case 'F':
                return FLOAT_TYPE;
            case 'I':
                return INT_TYPE;
            case 'J':
                return LONG_TYPE;
            case 'Z':
                return BOOLEAN_TYPE;
            case '[':
                // For "[[Ljava/lang/String;" at offset 0, n stops at the ';' at index 19, giving
                // length 20, the whole descriptor.
                n = 1;
                char c;
                while ((c = buf[off + n]) == '[') {
                    n++;
                }
                if (c == 'L') {
                    do {
                        n++;
                    } while (buf[off + n] != ';');
                }
                return new TypeDescriptor(9, buf, off, n + 1);
            case 'S':
                return SHORT_TYPE;
            case 'V':
                return VOID_TYPE;
            default:
                n = 1;
                while (buf[off + n] != ';') {
                    n++;
                }
                // The stored range skips 'L' and stops before ';': for "Ljava/lang/String;" at
                // offset 0, n reaches 17 and the view is offset 1, length 16.
                return new TypeDescriptor(10, buf, off + 1, n - 1);
        }
    }

    public String getClassName() {
        switch (this.sort) {
            case 0:
                return "void";
            case 1:
                return "boolean";
            case 2:
                return "char";
            case 3:
                return "byte";
            case 4:
                return "short";
            case 5:
                return "int";
            case 6:
                return "float";
            case 7:
                return "long";
            case 8:
                return "double";
            case 9:
                // The element type starts after all the '[' characters: "[[I" has 2 dimensions and
                // yields "int[][]".
                TypeDescriptor elementType = getTypeAt(this.buf, this.off + getDimensions());
                StringBuilder stringBuilder = new StringBuilder(elementType.getClassName());
                for (int i = getDimensions(); i > 0; i--) {
                    stringBuilder.append("[]");
                }
                return stringBuilder.toString();
            default:
                // Object types turn their slash-separated internal name into dots, so
                // java/lang/String becomes java.lang.String.
                return new String(this.buf, this.off, this.len).replace('/', '.');
        }
    }

    /**
     * A primitive constant has no buf: its descriptor character is packed into the top byte of
     * off. An object's stored name gets back its leading 'L' and trailing ';'.
     */
    public String getDescriptor() {
        if (this.buf == null) {
            return String.valueOf((char) (this.off >>> 24));
        }
        if (this.sort == 10) {
            return "L" + getInternalName() + ";";
        }
        return new String(this.buf, this.off, this.len);
    }

    /**
     * Counts the leading '[' characters; starting at 1 takes buf[off] itself to be '[', so the
     * result only means something for sort 9.
     */
    public final int getDimensions() {
        int dim = 1;
        while (this.buf[this.off + dim] == '[') {
            dim++;
        }
        return dim;
    }

    /**
     * Only meaningful for array and object types, since the primitive constants have no buffer;
     * for an object type this is the name without 'L' and ';', for an array the whole descriptor.
     */
    public String getInternalName() {
        return new String(this.buf, this.off, this.len);
    }
}
