/*
 * Cipher over 32-bit little-endian words with a four-word key. encrypt pads the data to a multiple
 * of blockSize bytes, mixes each word with its neighbours over several rounds and writes the words
 * back as bytes; decrypt runs the rounds in reverse and drops the padding. A key shorter than four
 * words is zero-filled, and only its first four words are used.
 */
package unnamed;

public abstract class XxteaCipher {
    public static int blockSize = 4;

    public static byte[] encrypt(byte[] input, byte[] key) {
        if (input.length == 0) {
            return input;
        }
        int length = input.length;
        int size = blockSize;
        // Padding is 1 to blockSize bytes, each holding the pad count. For example, 5 bytes get
        // three 3s to make 8, and 8 bytes get an extra block of four 4s, so the count is always in
        // the last byte.
        int padding = size - length % size;
        int paddedLength = (length / size + 1) * size;
        byte[] padded = new byte[paddedLength];
        System.arraycopy(input, 0, padded, 0, input.length);
        // 以填充长度值补齐到块大小的整数倍
        for (; length < paddedLength; length++) {
            padded[length] = (byte) padding;
        }
        int[] words = toIntArray(padded);
        int[] keyWords = toIntArray(key);
        int count = words.length;
        int last = count - 1;
        if (last > 0) {
            if (keyWords.length < 4) {
                int[] fullKey = new int[4];
                System.arraycopy(keyWords, 0, fullKey, 0, keyWords.length);
                keyWords = fullKey;
            }
            int tmp = words[last];
            // More data means fewer rounds: 2 words give 52/2+6 = 32 rounds, and 3 words give 23.
            int rounds = 52 / count + 6;
            int sum = 0;
            while (true) {
                int remaining = rounds - 1;
                if (rounds <= 0) {
                    break;
                }
                // sum grows by one constant each round. e, taken from bits 2 and 3 of sum,
                // combines with the word position to pick one of the four key words.
                sum -= 1640531527;
                int e = sum >>> 2 & 3;
                int p;
                int next;
                for (p = 0; p < last; p = next) {
                    next = p + 1;
                    int tmp2 = words[next];
                    int current = words[p];
                    // tmp holds the word just updated, so each word is mixed with its new left
                    // neighbour and its old right neighbour. The last word wraps around to use
                    // words[0] as its right neighbour.
                    tmp = ((tmp >>> 5 ^ tmp2 << 2) + (tmp2 >>> 3 ^ tmp << 4) ^ (tmp2 ^ sum) + (tmp ^ keyWords[p & 3 ^ e])) + current;
                    words[p] = tmp;
                }
                int first = words[0];
                int current = words[last];
                tmp = ((tmp >>> 5 ^ first << 2) + (first >>> 3 ^ tmp << 4) ^ (first ^ sum) + (tmp ^ keyWords[e ^ p & 3])) + current;
                words[last] = tmp;
                rounds = remaining;
            }
        }
        int outLength = words.length << 2;
        byte[] out = new byte[outLength];
        for (int i = 0; i < outLength; i++) {
            out[i] = (byte) (words[i >>> 2] >>> ((i & 3) << 3) & 255);
        }
        return out;
    }

    /**
     * Undoes encrypt: the same key, the rounds run backwards, then the padding that encrypt added
     * (its length is the value of the last byte) is cut off.
     */
    public static byte[] decrypt(byte[] input, byte[] key) {
        if (input.length == 0) {
            return input;
        }
        int[] words = toIntArray(input);
        int[] keyWords = toIntArray(key);
        int count = words.length;
        int last = count - 1;
        if (last > 0) {
            if (keyWords.length < 4) {
                int[] fullKey = new int[4];
                System.arraycopy(keyWords, 0, fullKey, 0, keyWords.length);
                keyWords = fullKey;
            }
            int rounds = 52 / count + 6;
            // Starts at the sum encrypt reached in its final round and steps back by one constant
            // per round.
            int sum = rounds * -1640531527;
            int first = words[0];
            while (rounds-- > 0) {
                int e = sum >>> 2 & 3;
                int p;
                for (p = last; p > 0; p--) {
                    int prev = words[p - 1];
                    words[p] -= ((prev >>> 5 ^ first << 2) + (first >>> 3 ^ prev << 4) ^ (first ^ sum) + (prev ^ keyWords[p & 3 ^ e]));
                    first = words[p];
                }
                int prev = words[last];
                words[0] -= ((prev >>> 5 ^ first << 2) + (first >>> 3 ^ prev << 4) ^ (first ^ sum) + (prev ^ keyWords[p & 3 ^ e]));
                first = words[0];
                sum += 1640531527;
            }
        }
        int outLength = words.length << 2;
        // The pad count is the top byte of the last word, which is the final output byte. A count
        // of 3 on 8 bytes leaves 5, and a value outside 1..blockSize throws instead of trimming.
        int padding = (words[last] >>> 24) & 255;
        if (padding < 1 || padding > blockSize || padding > outLength) {
            throw new IllegalArgumentException("bad XXTEA padding: " + padding);
        }
        byte[] out = new byte[outLength - padding];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (words[i >>> 2] >>> ((i & 3) << 3) & 255);
        }
        return out;
    }

    public static int[] toIntArray(byte[] input) {
        // Byte i fills bits (i%4)*8 of word i/4, so bytes 01 02 03 04 become 0x04030201. Bytes
        // past a multiple of four are not read, so 6 bytes give one word.
        int[] words = new int[input.length >>> 2];
        int length = words.length << 2;
        for (int i = 0; i < length; i++) {
            words[i >>> 2] = words[i >>> 2] | ((input[i] & 255) << ((i & 3) << 3));
        }
        return words;
    }
}
