// Stand-in for the FieldWriter of fastjson's ASM fork, cut to how ClassWriter chains and writes its fields.
package unnamed;

public abstract class FieldWriter {
    public FieldWriter next;

    public abstract int size();

    public abstract void write(ByteVector out);
}
