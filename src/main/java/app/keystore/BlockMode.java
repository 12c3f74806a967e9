package app.keystore;

/**
 * Cipher block mode, as named in a JCA transformation.
 */
public enum BlockMode {
    ECB("ECB"),
    CBC("CBC");

    public final String rawValue;

    BlockMode(String rawValue) {
        this.rawValue = rawValue;
    }
}
