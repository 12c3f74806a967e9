/*
 * Continues a restore once the device-token update has answered. On success it asks the same
 * AccountApi to fetch account info for the dialog's restoreCallback. On an error code or a failure
 * it shows the dialog's restore error.
 */
package app.restore;


import app.util.AppUtils;
import app.api.request.AccountApi;
import app.api.request.ResponseCallback;

import net.velnebex.passport.android.dialog.RestoreOnlyDialogFragment;

import org.json.JSONObject;

public class RestoreFallbackHandler implements ResponseCallback {
    public final AccountApi restoreTask;
    public final RestoreOnlyDialogFragment dialog;

    public RestoreFallbackHandler(RestoreOnlyDialogFragment dialog1, AccountApi fallback) {
        this.dialog = dialog1;
        this.restoreTask = fallback;
    }

    @Override public void onSuccess(JSONObject response) {
        AppUtils.log();
        // restoreTask is the instance that sent the update, so both requests go through one
        // AccountApi.
        this.restoreTask.fetchAccountInfo(this.dialog.restoreCallback, false);
    }

    @Override public void onErrorCode(int errorCode) {
        AppUtils.log();
        RestoreOnlyDialogFragment.showRestoreError(this.dialog);
    }

    @Override public void onFailure(String errorMessage) {
        AppUtils.log();
        RestoreOnlyDialogFragment.showRestoreError(this.dialog);
    }
}
