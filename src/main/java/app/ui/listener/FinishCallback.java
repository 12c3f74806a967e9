/*
 * Treats every outcome of a request the same way. Success, an error code and a failure each call
 * the listener's onFinish once, so the caller continues the same way in all three cases.
 */
package app.ui.listener;

import app.api.request.AccountApi.FinishListener;
import app.api.request.ResponseCallback;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;

import org.json.JSONObject;

public class FinishCallback implements ResponseCallback {
    public final FinishListener callback;

    public FinishCallback(MujiBaseFragment fragment, FinishListener finishListener) {
        this.callback = finishListener;
    }

    /**
     * The response body is never read.
     */
    @Override public void onSuccess(JSONObject response) {
        this.callback.onFinish();
    }

    @Override public void onErrorCode(int errorCode) {
        this.callback.onFinish();
    }

    @Override public void onFailure(String errorMessage) {
        this.callback.onFinish();
    }
}
