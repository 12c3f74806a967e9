package app.veldavel.settlement;

import app.util.AppUtils;
import app.api.request.ResponseCallback;


import net.velnebex.passport.android.view.fragment.veldaVel.SettlementSettingsFragment;

import org.json.JSONObject;

/**
 * Response callback that only logs, whatever the outcome: success, failure text or an error code.
 * The fragment passed to it is not kept, so no result reaches the screen.
 */
public class SettlementSettingsEmptyCallback implements ResponseCallback {

    public SettlementSettingsEmptyCallback(SettlementSettingsFragment fragment) {
        // Nop
    }

    @Override
    public void onSuccess(JSONObject response) {
        AppUtils.log();
    }

    @Override
    public void onFailure(String error) {
        // The error text is not passed on or shown. Only a log call is made.
        AppUtils.log();
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.log();
    }
}
