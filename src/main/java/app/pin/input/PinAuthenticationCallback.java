/*
 * Receives the result of a PIN authentication request. Success, failure and an error code are each
 * only logged. The fragment passed to the constructor is not stored anywhere.
 */
package app.pin.input;

import app.util.AppUtils;
import androidx.annotation.NonNull;


import app.api.request.ResponseCallback;

import net.velnebex.passport.android.view.fragment.veldaVel.pinInput.PinAuthenticationFragment;

import org.json.JSONObject;

public class PinAuthenticationCallback implements ResponseCallback {

    public PinAuthenticationCallback(@NonNull PinAuthenticationFragment fragment) {

    }

    @Override
    public void onSuccess(JSONObject response) {
        AppUtils.log();

    }

    @Override
    public void onFailure(String message) {
        AppUtils.log();
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.log();
    }
}
