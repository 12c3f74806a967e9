package app.veldavel.settlement;

import app.api.request.ResponseCallback;

import app.common.AppUtils;

import net.velnebex.passport.android.view.fragment.veldaVel.SettlementSettingsFragment;

import org.json.JSONObject;

/**
 * Only traces each outcome. The fragment argument is not stored, so nothing is ever shown on
 * screen.
 */
public class SettlementSettingsEmptyCallback implements ResponseCallback {

    public SettlementSettingsEmptyCallback(SettlementSettingsFragment fragment) {
        // Nop
    }

    @Override
    public void onSuccess(JSONObject response) {
        AppUtils.trace();
    }

    @Override
    public void onFailure(String error) {
        AppUtils.trace();
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.trace();
    }
}
