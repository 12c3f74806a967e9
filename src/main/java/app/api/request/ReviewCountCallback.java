/*
 * Routes review count responses to the app.settings.hamburger.ReviewCountCallback held as the
 * listener. The "data" object is parsed into UserReviewCount and handed over, and a parse error or
 * an error code goes to onReviewCountError. A network failure instead writes zero straight into
 * the handler's fragment count labels.
 */
package app.api.request;

import app.util.AppUtils;


import net.velnebex.passport.android.model.review.UserReviewCount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Callback for the review count request
 *
 */
public class ReviewCountCallback  implements ResponseCallback {
    /**
     * Must be a app.settings.hamburger.ReviewCountCallback or null; every callback below casts it to that type.
     */
    public final ReviewCountRequest.ReviewCountListener listener;
    public ReviewCountCallback(ReviewCountRequest request, ReviewCountRequest.ReviewCountListener listener) {
        this.listener = listener;
    }


    @Override
    public void onSuccess(JSONObject result) {
        try {
            UserReviewCount count = new UserReviewCount();
            // A response without a "data" object throws here and is reported as error 0.
            JSONObject data = result.getJSONObject("data");
            count.parse(data);
            // The null check comes after parsing, so a malformed response is logged even without a
            // listener.
            if (listener == null) return;
            ((app.settings.hamburger.ReviewCountCallback) listener).onReviewCountLoaded(count);
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
            if (listener == null) {
                return;
            }
            ((app.settings.hamburger.ReviewCountCallback) listener).onReviewCountError(0);
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        if(listener != null){
            ((app.settings.hamburger.ReviewCountCallback) listener).onReviewCountError(errorCode);
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        if (listener != null) {
            // The failure path bypasses the listener interface and sets the handler's fragment
            // labels directly, so the fragment and all four labels must be set.
            app.settings.hamburger.ReviewCountCallback handler = (app.settings.hamburger.ReviewCountCallback) listener;
            AppUtils.log();
            // On failure every count is shown as zero
            handler.fragment.reviewCommentCount.setText("0");
            handler.fragment.recommendCount.setText("0");
            handler.fragment.followerCountLabel.setText("0");
            handler.fragment.followCountLabel.setText("0");
        }
    }
}
