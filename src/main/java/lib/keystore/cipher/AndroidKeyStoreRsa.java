/*
 * RSA subclass of KeyStoreCipher built on the AndroidKeyStore provider. It creates a key pair
 * restricted to the given mode and padding, and builds matching RSA transformations for the
 * Cipher.
 */
package lib.keystore.cipher;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;

import javax.crypto.Cipher;

import app.keystore.BlockMode;
import app.keystore.EncryptionPadding;
import app.keystore.KeyStoreCipher;

/**
 * RSA key pair in the AndroidKeyStore: encrypts with the certificate's public key, decrypts with the private key.
 */
public class AndroidKeyStoreRsa extends KeyStoreCipher {

    /**
     * The same provider name is used for the store and the generator, so a generated pair lands
     * where getKey and retrieveKey read it.
     */
    private static final String PROVIDER = "AndroidKeyStore";

    public AndroidKeyStoreRsa(String alias, BlockMode blockMode, EncryptionPadding encryptionPadding) {
        super(alias, blockMode, encryptionPadding);
    }

    @Override
    protected Cipher getCipher(BlockMode blockMode, EncryptionPadding encryptionPadding) throws Exception {
        // For example, ECB with RSA_PKCS1 gives "RSA/ECB/PKCS1Padding".
        return Cipher.getInstance("RSA/" + blockMode.rawValue + "/" + encryptionPadding.rawValue);
    }

    @Override
    protected KeyStore getKeyStore() throws Exception {
        return KeyStore.getInstance(PROVIDER);
    }

    @Override
    protected void createKey(String alias, BlockMode blockMode, EncryptionPadding encryptionPadding) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, PROVIDER);
        // The key's allowed block modes and paddings are fixed at creation. A Cipher set up later
        // with other values is refused when initialised with the private key.
        generator.initialize(new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(blockMode.rawValue)
                .setEncryptionPaddings(encryptionPadding.rawValue)
                .build());
        // The provider stores the pair under the alias itself, so the returned pair is not kept.
        generator.generateKeyPair();
    }

    @Override
    protected Key getKey(KeyStore keyStore, String alias) throws Exception {
        // Encryption needs only the public key, taken from the certificate the keystore keeps with
        // the pair.
        return keyStore.getCertificate(alias).getPublicKey();
    }

    @Override
    protected Key retrieveKey(KeyStore keyStore, String alias) throws Exception {
        // The password is null because AndroidKeyStore keys have none; the private key stays
        // inside the keystore.
        return keyStore.getKey(alias, null);
    }
}
