/*
 * Handles the reply to the account-info fetch that AppleRestoreListener starts once an Apple
 * restore succeeds. Both failure callbacks hide the fragment's loading progress view and show the
 * restore-error alert through the fragment's static helper. Success hides the progress view and
 * calls the finish callback. All three callbacks reach the UI through owner.fragment, so the owner
 * must still hold its fragment when the reply arrives.
 */
package app.restore.apple;

import app.util.AppUtils;
import android.view.View;


import app.api.request.AccountApi;
import app.api.request.ResponseCallback;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.apple.AppleRestoreFragment;

import org.json.JSONObject;

/**
 *  APPLEリストア完了後のアカウント情報取得用リスナー
 */
public class AppleRestoreFinishListener implements ResponseCallback {

    public final AppleRestoreFragment.RestoreCallback owner;
    public final AccountApi.FinishListener finishCallback;

    public AppleRestoreFinishListener(AppleRestoreFragment.RestoreCallback owner, AccountApi.FinishListener finishCallback) {
        this.owner = owner;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.log();
        owner.fragment.loadingProgress.setVisibility(View.GONE);
        AppleRestoreFragment.showAlertDialog(owner.fragment, owner.fragment.getString(R.string.restore_error),
                owner.fragment.getString(R.string.restore_failed_description), 2);
    }

    @Override
    public void onFailure(String errorMsg) {
        AppUtils.log();
        owner.fragment.loadingProgress.setVisibility(View.GONE);
        AppleRestoreFragment.showAlertDialog(owner.fragment, owner.fragment.getString(R.string.restore_error),
                owner.fragment.getString(R.string.restore_failed_description), 2);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        AppUtils.log();
        // 完了コールバック
        owner.fragment.loadingProgress.setVisibility(View.GONE);
        // The progress view is hidden before onFinish runs, so whatever the finish listener does
        // next starts with the indicator already gone.
        finishCallback.onFinish();
    }
}
