/*
 * Maps the payment codes "PREPAID" and "CARD" to enum constants.
 */
package app.payment.result;

@SuppressWarnings("all")
public enum PaymentMethod {
    PREPAID("PREPAID"), CREDIT("CARD");

    public String method;
    PaymentMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Exact, case-sensitive linear search. "CARD" returns CREDIT, and an unknown or null code
     * returns null, so callers must check for null.
     */
    public static PaymentMethod getByPaymentMethod(String method) {
        for (PaymentMethod item : PaymentMethod.values()) {
            if (item.getMethod().equals(method)) {
                return item;
            }
        }
        return null;
    }
}
