package app.api.request;

import android.content.Context;

import net.velnebex.passport.android.model.review.UserReviewCount;

/**
 *
 * Review Request
 *
 */
public class ReviewCountRequest extends BaseApiRequest {
    public Context context;

    /**
     * Receives the review counts or the error code.
     */
    public interface ReviewCountListener {
        /** Called with the parsed counts. */
        void onReviewCountLoaded(UserReviewCount count);

        /** Called with the result code, or 0 when the answer has no data. */
        void onReviewCountError(int errorCode);
    }

    public ReviewCountRequest(Context context) {
        super(context);
        this.context = context;
    }

}
