// Stand-in for the constant-pool entry of fastjson's ASM fork (ASM's own Symbol is package-private): a tag with its
// int or string values, a hash over them, its pool index, and the next entry in its hash bucket.
package unnamed;

import java.util.Objects;

public class Symbol {
    public int index;
    public int type;
    public int intValue;
    public String s1;
    public String s2;
    public String s3;
    public int hash;
    public Symbol next;

    public Symbol() {
    }

    public Symbol(int index, Symbol key) {
        this.index = index;
        this.type = key.type;
        this.intValue = key.intValue;
        this.s1 = key.s1;
        this.s2 = key.s2;
        this.s3 = key.s3;
        this.hash = key.hash;
    }

    public void set(int type, String s1, String s2, String s3) {
        this.type = type;
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
        // Non-negative, since it indexes the bucket array.
        this.hash = 0x7FFFFFFF & (type + Objects.hash(s1, s2, s3));
    }

    /** A CONSTANT_Integer (tag 3). */
    public void setValue(int value) {
        this.type = 3;
        this.intValue = value;
        this.hash = 0x7FFFFFFF & (type + value);
    }

    public boolean matches(Symbol other) {
        if (type == 3) {
            return intValue == other.intValue;
        }
        return Objects.equals(s1, other.s1) && Objects.equals(s2, other.s2) && Objects.equals(s3, other.s3);
    }
}
