package unnamed;

/**
 * Decrypts the BLE frames that a device sends encrypted (command 0xFB). The cipher is XXTEA, as
 * XxteaCipher implements it; the frame's 16-byte key is its trailing seed XORed with the reversed
 * key seed below, which app and device firmware share.
 */
public abstract class CryptoUtil extends XxteaCipher {
    private static final byte[] KEY_SEED = {
            0x3A, 0x71, 0x0C, 0x5E, 0x29, 0x64, 0x17, 0x4B,
            0x08, 0x6D, 0x33, 0x52, 0x1F, 0x46, 0x2B, 0x70
    };

    public static byte[] getKeySeed() {
        return KEY_SEED.clone();
    }
}
