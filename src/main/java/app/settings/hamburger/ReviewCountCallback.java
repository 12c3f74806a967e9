package app.settings.hamburger;


import app.util.AppUtils;
import app.api.request.ReviewCountRequest;

import net.velnebex.passport.android.model.review.UserReviewCount;
import net.velnebex.passport.android.view.fragment.hamburger.ReviewListFragment;

public class ReviewCountCallback implements ReviewCountRequest.ReviewCountListener {

    public final ReviewListFragment fragment;

    public ReviewCountCallback(final ReviewListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReviewCountLoaded(final UserReviewCount userReviewResult) {
        AppUtils.log();
        fragment.reviewCountView.setText(String.valueOf(userReviewResult.review.getCount()));
        fragment.helpfulCountView.setText(String.valueOf(userReviewResult.helpful.getCount()));
        fragment.followFromCountView.setText(String.valueOf(userReviewResult.followFrom.getCount()));
        fragment.followToCountView.setText(String.valueOf(userReviewResult.followTo.getCount()));
    }

    @Override
    public void onReviewCountError(int errorCode) {
        AppUtils.log();
        fragment.reviewCountView.setText("0");
        fragment.helpfulCountView.setText("0");
        fragment.followFromCountView.setText("0");
        fragment.followToCountView.setText("0");
    }
}
