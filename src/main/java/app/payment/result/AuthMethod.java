/*
 * Maps the authentication codes "PIN", "BIO" and "SMS" to enum constants and back.
 */
package app.payment.result;

@SuppressWarnings("all")
public enum AuthMethod {
    PIN("PIN"), BIOMETRIC("BIO"), SMS("SMS");

    public String authType;

    AuthMethod(String authType) {
        this.authType = authType;
    }

    public String getAuthType() {
        return authType;
    }

    /**
     * Linear search over values(). "BIO" gives BIOMETRIC, while an unknown code, a null argument
     * or a case mismatch such as "pin" gives null.
     */
    public static AuthMethod getByAuthMethod(String authMethod) {
        for (AuthMethod item : AuthMethod.values()) {
            if (item.getAuthType().equals(authMethod)) {
                return item;
            }
        }
        return null;
    }
}
