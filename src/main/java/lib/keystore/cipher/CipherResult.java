package lib.keystore.cipher;

/**
 * Output of an encryption or decryption.
 */
public class CipherResult {

    public final byte[] bytes;

    public CipherResult(byte[] bytes) {
        this.bytes = bytes;
    }
}
