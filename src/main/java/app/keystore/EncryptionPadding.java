package app.keystore;

/**
 * Cipher padding, as named in a JCA transformation.
 */
public enum EncryptionPadding {
    RSA_PKCS1("PKCS1Padding"),
    PKCS7("PKCS7Padding");

    public final String rawValue;

    EncryptionPadding(String rawValue) {
        this.rawValue = rawValue;
    }
}
