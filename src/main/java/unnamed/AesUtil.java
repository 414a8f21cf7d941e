package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC with PKCS#5 padding, the 16 key bytes serving as the IV too. Voice files are stored
 * frame by frame this way under the short device id, so a 40-byte Opus frame becomes 48 bytes on
 * disk; the Wi-Fi registration sends the device's spid this way under the server's random.
 */
public final class AesUtil {
    private AesUtil() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    /**
     * The text's UTF-8 bytes encrypted under the first 16 bytes of the key text (zero-padded when
     * shorter), as Base64 without line breaks.
     */
    public static String encrypt(String text, String key) {
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        byte[] enc = encrypt(text.getBytes(StandardCharsets.UTF_8), keyBytes);
        return Base64.encodeToString(enc, Base64.NO_WRAP);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // The callers handle no checked exceptions; a wrong key or a damaged frame ends up in
            // their catch blocks.
            throw new IllegalStateException(e);
        }
    }
}
