/*
 * Handles the reply to the Apple restore request itself, which is the first of two steps. On an
 * error code or a failure it hides the fragment's progress view and shows the restore-error alert.
 * On success it clears the file cache. It then starts an account-info fetch whose reply goes to
 * AppleRestoreFinishListener, together with the same owner and finish callback.
 */
package app.restore.apple;

import app.util.AppUtils;
import android.view.View;


import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.cache.FileCache;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.apple.AppleRestoreFragment;

import org.json.JSONObject;

/**
 * AppleIDリストア機能のためのリスナークラス
 */
public class AppleRestoreListener implements ResponseCallback {

    public final AppleRestoreFragment.RestoreCallback owner;
    public final AccountApi.FinishListener finishCallback;

    public AppleRestoreListener(AppleRestoreFragment.RestoreCallback owner, AccountApi.FinishListener finishCallback) {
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
        AppleRestoreFragment.RestoreCallback owner = this.owner;
        AccountApi.FinishListener finishCallback = this.finishCallback;

        // The cache is emptied before the fetch is issued. The progress view is left visible on
        // this path, and AppleRestoreFinishListener hides it when the fetch answers.
        FileCache.clearAll(owner.fragment.getContext(), true);
        AccountApi api = new AccountApi(owner.fragment.getContext());
        // A fresh AccountApi is built from the fragment's context for each successful restore.
        api.fetchAccountInfo(new AppleRestoreFinishListener(owner, finishCallback), false);
    }
}
