/*
 * Adapts a ResponseCallback to an account listener: a successful reply becomes an Account passed
 * to onUserInfoLoaded, while error codes and failures are ignored.
 */
package app.api.request;

import app.model.Account;
import app.settings.hamburger.MyPageInfoCallback;

import org.json.JSONObject;

public class AccountResponseAdapter implements ResponseCallback {
    public final AccountApi.AccountListener listener;

    public AccountResponseAdapter(AccountApi accountApi, AccountApi.AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorCode(int resultCode) {
    }

    @Override
    public void onFailure(String message) {
    }

    /**
     * The listener must be a MyPageInfoCallback, or this cast throws ClassCastException.
     */
    @Override
    public void onSuccess(JSONObject json) {
        ((MyPageInfoCallback) this.listener).onUserInfoLoaded(new Account(json));
    }
}
