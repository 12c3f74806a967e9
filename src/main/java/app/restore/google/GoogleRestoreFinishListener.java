/*
 * Handles the reply to the account-info fetch that GoogleRestoreListener starts after a successful
 * Google restore. On an error code or a failure it hides the fragment's loadingBar and shows the
 * restore-error dialog through GoogleRestoreFragment.showErrorDialog. On success it hides the bar
 * and calls finishCallback.onFinish. Every path reads the fragment through owner.fragment.
 */
package app.restore.google;

import app.util.AppUtils;
import android.view.View;


import app.api.request.AccountApi;
import app.api.request.ResponseCallback;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.google.GoogleRestoreFragment;

import org.json.JSONObject;

/**
 * GoogleId連携後のレスポンス用リスナークラス
 */
public class GoogleRestoreFinishListener implements ResponseCallback {

    public final GoogleRestoreFragment.RestoreCallback owner;
    public final AccountApi.FinishListener finishCallback;

    public GoogleRestoreFinishListener(GoogleRestoreFragment.RestoreCallback owner, AccountApi.FinishListener finishCallback) {
        this.owner = owner;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.log();
        owner.fragment.loadingBar.setVisibility(View.GONE);
        GoogleRestoreFragment.showErrorDialog(owner.fragment,
                owner.fragment.getString(R.string.restore_error),
                owner.fragment.getString(R.string.restore_failed_description), 2);
    }

    @Override
    public void onFailure(String errorMsg) {
        AppUtils.log();
        owner.fragment.loadingBar.setVisibility(View.GONE);
        GoogleRestoreFragment.showErrorDialog(owner.fragment,
                owner.fragment.getString(R.string.restore_error),
                owner.fragment.getString(R.string.restore_failed_description), 2);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        AppUtils.log();
        // The bar is hidden before the finish callback runs, so the next step starts with no
        // spinner showing.
        owner.fragment.loadingBar.setVisibility(View.GONE);
        // 完了コールバック
        finishCallback.onFinish();
    }
}
