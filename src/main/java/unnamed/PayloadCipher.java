package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts one IM message part in place: the part (up to 400 bytes) is XORed with an AES-CTR key
 * stream that starts afresh for every part, so its length does not change. The same call on the
 * encrypted part gives back the plain bytes, which is how a receiver decrypts.
 */
public final class PayloadCipher {
    private static final byte[] KEY = {
            0x61, 0x1D, 0x3E, 0x47, 0x0B, 0x58, 0x72, 0x25,
            0x4C, 0x19, 0x66, 0x2A, 0x53, 0x0E, 0x7D, 0x38
    };
    private static final byte[] IV = new byte[16];

    private PayloadCipher() {
    }

    public static byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] stream = cipher.doFinal(data);
            System.arraycopy(stream, 0, data, 0, data.length);
            return data;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
