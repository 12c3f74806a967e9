/*
 * A ResponseCallback whose success, error-code and failure handlers all do nothing. It is for
 * requests whose outcome the caller does not act on, and it holds no state.
 */
package app.dalderel;

import app.api.request.ResponseCallback;

import net.velnebex.passport.android.service.MujiFcmRegistrationIntentService;

import org.json.JSONObject;

public class IgnoringCallback implements ResponseCallback {

    public IgnoringCallback(final MujiFcmRegistrationIntentService service) {
    }

    @Override
    public void onSuccess(final JSONObject jsonObject) {
        // ignore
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
