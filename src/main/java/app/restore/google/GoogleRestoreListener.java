/*
 * Handles the reply to the Google restore request and chains the second step. Failures hide the
 * fragment's loadingBar and show the restore-error dialog. Success clears the file cache, then
 * calls fetchAccountInfo on a new AccountApi. The reply to that fetch goes to a
 * GoogleRestoreFinishListener built with the same owner and finish callback, and that listener
 * completes the flow.
 */
package app.restore.google;

import app.util.AppUtils;
import android.view.View;


import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.cache.FileCache;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.google.GoogleRestoreFragment;

import org.json.JSONObject;

/**
 * GoogleIDリストア処理用リスナークラス
 */
public class GoogleRestoreListener implements ResponseCallback {

    public final GoogleRestoreFragment.RestoreCallback owner;
    public final AccountApi.FinishListener finishCallback;

    public GoogleRestoreListener(GoogleRestoreFragment.RestoreCallback owner, AccountApi.FinishListener finishCallback) {
        this.owner = owner;
        this.finishCallback = finishCallback;
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.log();
        owner.fragment.loadingBar.setVisibility(View.GONE);
        GoogleRestoreFragment.showErrorDialog(owner.fragment, owner.fragment.getString(R.string.restore_error),
                owner.fragment.getString(R.string.restore_failed_description), 2);
    }

    @Override
    public void onFailure(String errorMsg) {
        AppUtils.log();
        owner.fragment.loadingBar.setVisibility(View.GONE);
        GoogleRestoreFragment.showErrorDialog(owner.fragment, owner.fragment.getString(R.string.restore_error),
                owner.fragment.getString(R.string.restore_failed_description), 2);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        AppUtils.log();
        GoogleRestoreFragment.RestoreCallback owner = this.owner;
        AccountApi.FinishListener finishCallback = this.finishCallback;

        // The cache is cleared before the account fetch starts. loadingBar stays visible on this
        // path until GoogleRestoreFinishListener hides it.
        FileCache.clearAll(owner.fragment.getContext(), true);

        AccountApi api = new AccountApi(owner.fragment.getContext());
        api.fetchAccountInfo(new GoogleRestoreFinishListener(owner, finishCallback), false);
    }
}
