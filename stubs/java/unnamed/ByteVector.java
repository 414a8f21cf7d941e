// Stand-in for the ByteVector of fastjson's ASM fork: a growable byte array written in class-file order (big-endian).
package unnamed;

public class ByteVector {
    public byte[] data;
    public int length;

    public ByteVector() {
        this(64);
    }

    public ByteVector(int initialSize) {
        data = new byte[initialSize];
    }

    public ByteVector putByte(int b) {
        enlarge(1);
        data[length++] = (byte) b;
        return this;
    }

    public ByteVector putShort(int s) {
        enlarge(2);
        data[length++] = (byte) (s >>> 8);
        data[length++] = (byte) s;
        return this;
    }

    public ByteVector putByteAndShort(int b, int s) {
        return putByte(b).putShort(s);
    }

    public ByteVector putInt(int i) {
        return putShort(i >>> 16).putShort(i);
    }

    public ByteVector putByteArray(byte[] b, int off, int len) {
        enlarge(len);
        System.arraycopy(b, off, data, length, len);
        length += len;
        return this;
    }

    /** A u2 byte count, then the text in the class file's modified UTF-8. */
    public ByteVector putUTF8(String s) {
        int start = length;
        putShort(0);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x01 && c <= 0x7F) {
                putByte(c);
            } else if (c <= 0x7FF) {
                putByte(0xC0 | (c >> 6)).putByte(0x80 | (c & 0x3F));
            } else {
                putByte(0xE0 | (c >> 12)).putByte(0x80 | ((c >> 6) & 0x3F)).putByte(0x80 | (c & 0x3F));
            }
        }
        int count = length - start - 2;
        if (count > 65535) {
            throw new IllegalArgumentException("UTF8 string too large");
        }
        data[start] = (byte) (count >>> 8);
        data[start + 1] = (byte) count;
        return this;
    }

    private void enlarge(int size) {
        if (length + size > data.length) {
            byte[] grown = new byte[Math.max(2 * data.length, length + size)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
    }
}
