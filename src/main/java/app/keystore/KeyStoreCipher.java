/*
 * Skeleton for key store ciphers that leaves the concrete work to subclasses: choosing the store,
 * creating the key and building the Cipher. The constructor opens the store and makes sure the
 * alias has a key. After that, encrypt and decrypt each build a new Cipher with the fixed mode and
 * padding.
 */
package app.keystore;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import lib.keystore.cipher.CipherResult;
import lib.keystore.cipher.Encryptor;

/**
 * Encrypts and decrypts with a key kept in a key store under an alias; the key is created on first use.
 */
public abstract class KeyStoreCipher implements Encryptor {

    private final String alias;
    private final BlockMode blockMode;
    private final EncryptionPadding encryptionPadding;
    private final KeyStore keyStore;

    public KeyStoreCipher(String alias, BlockMode blockMode, EncryptionPadding encryptionPadding) {
        this.alias = alias;
        this.blockMode = blockMode;
        this.encryptionPadding = encryptionPadding;
        try {
            // getKeyStore and createKey run inside this base constructor, before a subclass's own
            // fields are set. Implementations should therefore rely only on their arguments and
            // static state.
            keyStore = getKeyStore();
            // A provider store such as AndroidKeyStore must be loaded with null before use;
            // otherwise containsAlias throws.
            keyStore.load(null);
            // A key already stored under the alias is reused as is, so createKey runs only on
            // first use of that alias.
            if (!keyStore.containsAlias(alias)) {
                createKey(alias, blockMode, encryptionPadding);
            }
        } catch (Exception e) {
            // Any failure becomes unchecked, so a constructed object always has its store loaded.
            throw new IllegalStateException(e);
        }
    }

    protected abstract Cipher getCipher(BlockMode blockMode, EncryptionPadding encryptionPadding) throws Exception;

    protected abstract KeyStore getKeyStore() throws Exception;

    protected abstract void createKey(String alias, BlockMode blockMode, EncryptionPadding encryptionPadding) throws Exception;

    /** Key used to encrypt. */
    protected abstract Key getKey(KeyStore keyStore, String alias) throws Exception;

    /** Key used to decrypt. */
    protected abstract Key retrieveKey(KeyStore keyStore, String alias) throws Exception;

    @Override
    public CipherResult encrypt(byte[] plain) throws Exception {
        Cipher cipher = getCipher(blockMode, encryptionPadding);
        // Encryption uses getKey and decryption retrieveKey, which lets an asymmetric subclass
        // pair a public key with its private key.
        cipher.init(Cipher.ENCRYPT_MODE, getKey(keyStore, alias));
        return new CipherResult(cipher.doFinal(plain));
    }

    @Override
    public CipherResult decrypt(byte[] encrypted, byte[] iv) throws Exception {
        Cipher cipher = getCipher(blockMode, encryptionPadding);
        Key key = retrieveKey(keyStore, alias);
        // A null iv suits modes that take none, such as ECB.
        if (iv == null) {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        }
        return new CipherResult(cipher.doFinal(encrypted));
    }
}
