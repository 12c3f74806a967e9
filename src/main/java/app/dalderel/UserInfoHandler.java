/*
 * Turns a successful user-info response into an Account and passes it, with the user and session
 * ids captured at construction, to MujiFcmRegistrationIntentService.updateAccount. Error codes and
 * failures are ignored, so the account is updated only on success.
 */
package app.dalderel;

import app.api.request.ResponseCallback;
import app.model.Account;

import net.velnebex.passport.android.service.MujiFcmRegistrationIntentService;

import org.json.JSONObject;

public class UserInfoHandler implements ResponseCallback {

    /**
     * Fixed at construction, so the response is tied to the service, user and session that existed
     * when the request was made.
     */
    public final MujiFcmRegistrationIntentService service;
    public final String userId;
    public final String sessionId;

    public UserInfoHandler(final MujiFcmRegistrationIntentService service,
                           final String userId,
                           final String sessionId) {
        this.service = service;
        this.userId = userId;
        this.sessionId = sessionId;
    }

    @Override
    public void onSuccess(final JSONObject jsonObject) {
        final Account account = new Account(jsonObject);
        MujiFcmRegistrationIntentService.updateAccount(service, account, userId, sessionId);
    }

    @Override
    public void onErrorCode(final int code) {
        // ignore
    }

    @Override
    public void onFailure(final String message) {
        // ignore
    }
}
