/*
 * Handles the server's reply to a restore request started from the restore dialog. On success it
 * saves the returned barcode number and auth salt to default preferences, syncs the tracking
 * visitor id, clears cached files and stored preferences, and then sends a device-token update
 * whose reply goes to RestoreFallbackHandler. On an error code it picks an alert from the restore
 * type and the code. On a failure it shows one generic alert.
 */
package app.restore;

import app.util.AppUtils;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;


import app.api.auth.IdType;
import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.prefs.PrefsHelper;
import app.util.TrackingHelper;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.RestoreOnlyDialogFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreResultHandler implements ResponseCallback {
    public final RestoreOnlyDialogFragment dialog;

    public RestoreResultHandler(RestoreOnlyDialogFragment dialog1) {
        this.dialog = dialog1;
    }

    @Override public void onSuccess(JSONObject response) {
        AppUtils.log();
        try {
            // Both required keys are read with getString, which throws JSONException when a key is
            // missing. barcodeNo is committed before the salt is read, so a reply without
            // app_auth_salt still leaves the barcode stored.
            FragmentActivity activity1 = this.dialog.getActivity();
            String barcodeNo = response.getString("barcodeNo");
            SharedPreferences.Editor edit1 = PreferenceManager.getDefaultSharedPreferences(activity1).edit();
            edit1.putString("barcodeNo", barcodeNo);
            edit1.commit();
            FragmentActivity activity2 = this.dialog.getActivity();
            // The salt returned by the server is stored under the "app_auth_key" preference.
            String string = response.getString("app_auth_salt");
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity2).edit();
            edit.putString("app_auth_key", string);
            edit.commit();
            TrackingHelper trackingHelper = new TrackingHelper(this.dialog.getContext());
            // The barcode is read back from preferences rather than taken from the local variable.
            // A missing or empty value sends an empty string to the visitor sync.
            String storedBarcodeNo = PreferenceManager.getDefaultSharedPreferences(this.dialog.getContext())
                    .getString("barcodeNo", "");
            trackingHelper.syncVisitorIdentifier(
                    storedBarcodeNo != null && !storedBarcodeNo.equals("") ? storedBarcodeNo : "");
        } catch (JSONException e) {
            // A malformed reply ends onSuccess here, so the cache clearing, the preference changes
            // and the device-token update below are all skipped.
            throw new RuntimeException(e);
        }
        // This runs only after both values were saved. Cached files are cleared through the
        // dialog's existing restoreTask, not through the new AccountApi created below.
        this.dialog.restoreTask.clearCachedFiles();
        SharedPreferences.Editor edit2 =
                PreferenceManager.getDefaultSharedPreferences(this.dialog.getActivity()).edit();
        // userGCM is set to true and committed before PrefsHelper.clearPrefs runs on the same
        // activity.
        edit2.putBoolean("userGCM", true);
        edit2.commit();
        PrefsHelper.clearPrefs(this.dialog.getActivity());
        RestoreOnlyDialogFragment dialog2 = this.dialog;
        // A fresh AccountApi sends the token update with true. The same instance goes to
        // RestoreFallbackHandler, which fetches account info through it once the update succeeds.
        AccountApi setFalseTask = new AccountApi(dialog2.getActivity());
        setFalseTask.updateAccountWithDeviceToken(true, new RestoreFallbackHandler(dialog2, setFalseTask));
    }

    @Override public void onErrorCode(int errorCode) {
        AppUtils.log();
        // Loading is turned off and the button re-enabled before any alert is chosen, so the user
        // can retry whichever branch is taken, or if none is.
        RestoreOnlyDialogFragment.setLoading(this.dialog, false);
        this.dialog.restoreButton.setEnabled(true);
        // The alert depends on restoreType first and errorCode second, and a restoreType other
        // than BARCODE, MAIL or CARD shows no alert. For BARCODE, codes 201, 202 and 203 each get
        // their own title and description, shown through the child fragment manager.
        if (this.dialog.restoreType.equals(IdType.BARCODE)) {
            if (errorCode == 201) {
                AlertDialogFragment.createWithTitle(this.dialog.getString(R.string.restore_failed_id_error),
                        this.dialog.getString(R.string.restore_failed_id_error_description)).display(
                        this.dialog.getChildFragmentManager());
            } else if (errorCode == 202) {
                AlertDialogFragment.createWithTitle(this.dialog.getString(R.string.restore_invalid_id_error),
                        this.dialog.getString(R.string.restore_invalid_id_error_description)).display(
                        this.dialog.getChildFragmentManager());
            } else if (errorCode == 203) {
                AlertDialogFragment.createWithTitle(this.dialog.getString(R.string.restore_resigned_id_error),
                        this.dialog.getString(R.string.restore_resigned_id_error_description)).display(
                        this.dialog.getChildFragmentManager());
            } else if (errorCode == 206) {
                // Code 206 is the only barcode case shown as a message without a title, and it
                // goes through getFragmentManager instead of the child manager.
                AlertDialogFragment.createWithMessage(
                        this.dialog.getString(R.string.restore_failed_recommend_net_store_account)).display(
                        this.dialog.getFragmentManager());
            } else {
                AlertDialogFragment.createWithTitle(this.dialog.getString(R.string.restore_error),
                        this.dialog.getString(R.string.restore_error_description)).display(
                        this.dialog.getChildFragmentManager());
            }
        } else if (this.dialog.restoreType.equals(IdType.MAIL)) {
            String string = this.dialog.getString(R.string.restore_failed_mail_error);
            // For MAIL, codes 201, 202 and 203 share one alert. For example, code 202 shows
            // restore_failed_mail_error with its description.
            if (errorCode == 201 || errorCode == 202 || errorCode == 203) {
                AlertDialogFragment.createWithTitle(string,
                        this.dialog.getString(R.string.restore_failed_mail_error_description)).display(
                        this.dialog.getFragmentManager());
            } else if (errorCode == 205) {
                AlertDialogFragment.createWithMessage(this.dialog.getString(R.string.restore_relation_mail_error)).display(
                        this.dialog.getFragmentManager());
            } else {
                AlertDialogFragment.createWithTitle(this.dialog.getString(R.string.restore_error),
                        this.dialog.getString(R.string.restore_failed_description)).display(
                        this.dialog.getFragmentManager());
            }
        } else if (this.dialog.restoreType.equals(IdType.CARD)) {
            // For CARD, the title and message are chosen first and shown once at the end. Code 203
            // uses restore_failed_card_error for both.
            String title;
            String message;
            if (errorCode == 201 || errorCode == 202) {
                title = this.dialog.getString(R.string.restore_failed_card_error);
                message = this.dialog.getString(R.string.restore_failed_card_error_description);
            } else if (errorCode == 203) {
                title = this.dialog.getString(R.string.restore_failed_card_error);
                message = this.dialog.getString(R.string.restore_failed_card_error);
            } else if (errorCode == 205) {
                title = this.dialog.getString(R.string.restore_relation_card_error);
                message = this.dialog.getString(R.string.restore_relation_card_error_description);
            } else if (errorCode == 206) {
                AlertDialogFragment.createWithMessage(
                        this.dialog.getString(R.string.restore_failed_recommend_net_store_account)).display(
                        this.dialog.getFragmentManager());
                // Returning here stops the shared alert below from also appearing after the
                // message-only alert for 206.
                return;
            } else {
                title = this.dialog.getString(R.string.restore_error);
                message = this.dialog.getString(R.string.restore_error_description);
            }
            AlertDialogFragment.createWithTitle(title, message).display(this.dialog.getFragmentManager());
        }
    }

    /**
     * Like onErrorCode, this lets the user retry: restoreButton follows the inputs again.
     */
    @Override public void onFailure(String errorMessage) {
        AppUtils.log();
        RestoreOnlyDialogFragment.setLoading(this.dialog, false);
        // Unlike onErrorCode, which enables the button outright, this recomputes the button's
        // state through updateRestoreButton.
        RestoreOnlyDialogFragment.updateRestoreButton(this.dialog);
        AlertDialogFragment.createWithTitle(this.dialog.getString(R.string.restore_error),
                this.dialog.getString(R.string.restore_failed_description)).display(this.dialog.getFragmentManager());
    }
}
