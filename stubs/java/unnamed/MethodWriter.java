// Stand-in for the MethodWriter of fastjson's ASM fork, cut to how ClassWriter chains and writes its methods.
package unnamed;

public abstract class MethodWriter {
    public MethodWriter next;

    public abstract int size();

    public abstract void write(ByteVector out);
}
