/*
 * Byte transformer that returns the very array it receives, so the caller and the result share one
 * buffer.
 */
package unnamed;

public final class IdentityTransformer extends ByteTransformer {

    // 恒等变换, 输入等于输出。
    @Override
    public final byte[] transform(byte[] in) {
        return in;
    }
}
