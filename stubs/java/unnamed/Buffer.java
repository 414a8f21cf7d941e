// Stand-in for okio's Buffer, cut to what DeflaterSink and DeflatingSink use: bytes read from the front and written at
// the end, and a cursor that resizes the buffer.
package unnamed;

import java.io.Closeable;
import java.util.Arrays;

public class Buffer {
    private byte[] data = new byte[256];
    private int start;
    private int end;

    public long size() {
        return end - start;
    }

    public void writeByte(int b) {
        ensure(1);
        data[end++] = (byte) b;
    }

    public void write(byte[] source, int offset, int count) {
        ensure(count);
        System.arraycopy(source, offset, data, end, count);
        end += count;
    }

    /** Moves byteCount bytes from the front of source to the end of this buffer. */
    public void write(Buffer source, long byteCount) {
        int count = (int) byteCount;
        write(source.data, source.start, count);
        source.start += count;
    }

    /** Takes byteCount bytes from the front. */
    public byte[] readByteArray(long byteCount) {
        byte[] out = Arrays.copyOfRange(data, start, start + (int) byteCount);
        start += (int) byteCount;
        return out;
    }

    public boolean rangeEquals(long offset, ByteString bytes) {
        byte[] expected = bytes.toByteArray();
        if (offset < 0 || offset + expected.length > size()) {
            return false;
        }
        for (int i = 0; i < expected.length; i++) {
            if (data[start + (int) offset + i] != expected[i]) {
                return false;
            }
        }
        return true;
    }

    /** okio's readAndWriteUnsafe with its default arguments: bit 0 of mask means a new cursor. */
    public static UnsafeCursor openCursor(Buffer buffer, UnsafeCursor cursor, int mask, Object unused) {
        if ((mask & 1) != 0 || cursor == null) {
            cursor = new UnsafeCursor();
        }
        cursor.buffer = buffer;
        return cursor;
    }

    private void ensure(int count) {
        if (end + count <= data.length) {
            return;
        }
        int size = end - start;
        byte[] grown = size + count <= data.length ? data : new byte[Math.max(data.length * 2, size + count)];
        System.arraycopy(data, start, grown, 0, size);
        data = grown;
        start = 0;
        end = size;
    }

    public static final class UnsafeCursor implements Closeable {
        public Buffer buffer;

        /** Cuts the buffer to newSize bytes, or grows it with zero bytes. */
        public void resize(long newSize) {
            Buffer b = buffer;
            int size = (int) newSize;
            if (size > b.size()) {
                b.ensure(size - (int) b.size());
                Arrays.fill(b.data, b.end, b.start + size, (byte) 0);
            }
            b.end = b.start + size;
        }

        @Override
        public void close() {
            buffer = null;
        }
    }
}
