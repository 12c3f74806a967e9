package lib.keystore.cipher;

/**
 * Key algorithm. RsaCipher picks the implementation by ordinal: keep this order.
 */
public enum Algorithm {
    AES,
    RSA
}
