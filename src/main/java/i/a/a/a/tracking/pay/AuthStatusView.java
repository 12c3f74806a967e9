/*
 * Outcomes the auth-status presenter reports: one of four states, an error code, or a message.
 */
package i.a.a.a.tracking.pay;

public interface AuthStatusView {

    void onPayDateMissing();

    void onPayDateSet();

    void onAuthPending();

    void onNotCorporate();

    void showErrorCode(final int code);

    void showError(final String errorMsg);
}
