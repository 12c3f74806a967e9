package lib.keystore.cipher;

import android.content.Context;

import app.keystore.BlockMode;
import app.keystore.EncryptionPadding;

/**
 * Encrypts and decrypts bytes with a stored key.
 */
public interface Encryptor {

    CipherResult encrypt(byte[] plain) throws Exception;

    /** @param iv initialisation vector, or null where the mode takes none */
    CipherResult decrypt(byte[] encrypted, byte[] iv) throws Exception;

    /**
     * Settings for a cipher: key alias, algorithm, mode and padding.
     */
    class Builder {
        public String alias;
        public Algorithm algorithm;
        public Context context;
        public BlockMode blockMode;
        public EncryptionPadding padding;

        public Builder(String alias, Algorithm algorithm) {
            this.alias = alias;
            this.algorithm = algorithm;
        }
    }
}
