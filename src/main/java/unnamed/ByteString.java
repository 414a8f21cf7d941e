package unnamed;

import java.util.Arrays;

/**
 * An immutable run of bytes, the type of Payload.EvdenexMsg's payload. copyFrom and toByteArray
 * copy, so neither the caller's array nor the returned one can change the stored bytes.
 */
public class ByteString {
    public static final ByteString EMPTY = new ByteString(new byte[0]);

    private final byte[] bytes;

    /**
     * Takes the array as it is, without a copy; subclasses pass a fresh array.
     */
    protected ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString copyFrom(byte[] bytes) {
        return new ByteString(bytes.clone());
    }

    public int size() {
        return bytes.length;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteString && Arrays.equals(bytes, ((ByteString) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
