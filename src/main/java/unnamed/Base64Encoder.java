/*
 * Encodes a byte array as padded Base64 text using a caller-chosen 64-entry alphabet: either the
 * standard one or the URL-safe one, which uses '-' and '_' in place of '+' and '/'.
 */
package unnamed;

public abstract class Base64Encoder {

    public static final byte[] STANDARD_MAP = i9.d.c("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").h();
    public static final byte[] URL_SAFE_MAP = i9.d.c("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_").h();

    public static final java.lang.String encode(byte[] data, byte[] map) {
        // The output size rounds up to whole 4-character groups; for example, 5 input bytes give
        // (5+2)/3*4 = 8 characters.
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        // end is the largest multiple of 3 not above the length, so the loop reads only complete
        // triples; for 5 bytes, end is 3.
        int end = data.length - data.length % 3;
        int in = 0;
        int pos = 0;
        while (in < end) {
            byte b0 = data[in];
            byte b1 = data[in + 1];
            byte b2 = data[in + 2];
            in += 3;
            out[pos] = map[(b0 & 0xff) >> 2];
            // The 24 bits of each triple are split into four 6-bit indexes, and masking with 0xff
            // stops negative bytes from sign-extending into the index.
            out[pos + 1] = map[(b0 & 3) << 4 | (b1 & 0xff) >> 4];
            out[pos + 2] = map[(b1 & 0xf) << 2 | (b2 & 0xff) >> 6];
            out[pos + 3] = map[b2 & 0x3f];
            pos += 4;
        }
        // pad the last incomplete group with '='
        int remaining = data.length - end;
        if (remaining == 1) {
            byte b0 = data[in];
            out[pos] = map[(b0 & 0xff) >> 2];
            out[pos + 1] = map[(b0 & 3) << 4];
            out[pos + 2] = '=';
            out[pos + 3] = '=';
        } else if (remaining == 2) {
            byte b0 = data[in];
            byte b1 = data[in + 1];
            out[pos] = map[(b0 & 0xff) >> 2];
            out[pos + 1] = map[(b0 & 3) << 4 | (b1 & 0xff) >> 4];
            out[pos + 2] = map[(b1 & 0xf) << 2];
            out[pos + 3] = '=';
        }
        return bj1.b(out);
    }

    /**
     * When bit 0 of mask is set, the passed map is replaced with STANDARD_MAP; the last argument
     * is ignored.
     */
    public static String encodeDefault(byte[] data, byte[] map, int mask, Object unused) {
        if ((mask & 1) != 0) {
            map = STANDARD_MAP;
        }
        return encode(data, map);
    }
}
