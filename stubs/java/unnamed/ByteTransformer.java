// Stand-in for the byte transform that IdentityTransformer implements.
package unnamed;

public abstract class ByteTransformer {
    public abstract byte[] transform(byte[] in);
}
