/*
 * Whatever the request's outcome, passes the stored fragment and finish listener to
 * MujiBaseFragment.requestWithCallback. The next step therefore runs the same way after a success,
 * an error code or a failure.
 */
package app.ui.listener;

import app.api.request.AccountApi.FinishListener;
import app.api.request.ResponseCallback;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;

import org.json.JSONObject;

public class FragmentFinishCallback implements ResponseCallback {
    public final FinishListener callback;
    public final MujiBaseFragment fragment;

    public FragmentFinishCallback(MujiBaseFragment mujiBaseFragment, FinishListener closeApp) {
        this.fragment = mujiBaseFragment;
        this.callback = closeApp;
    }

    /**
     * The response, the error code and the message are all ignored, and only the two stored
     * references are passed on.
     */
    @Override public void onSuccess(JSONObject response) {
        MujiBaseFragment.requestWithCallback(this.fragment, this.callback);
    }

    @Override public void onErrorCode(int errorCode) {
        MujiBaseFragment.requestWithCallback(this.fragment, this.callback);
    }

    @Override public void onFailure(String errorMessage) {
        MujiBaseFragment.requestWithCallback(this.fragment, this.callback);
    }
}
