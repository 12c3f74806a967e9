/*
 * Shows the user's review statistics in four labels of the fragment: review comments, recommend
 * count, followers and following. On success each label gets the count of the matching
 * UserReviewCount section as text. On an error every label is set to "0", whatever the code, so
 * none keeps an older value.
 */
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
        fragment.reviewCommentCount.setText(String.valueOf(userReviewResult.review.getCount()));
        fragment.recommendCount.setText(String.valueOf(userReviewResult.helpful.getCount()));
        // followFrom feeds the follower label and followTo feeds the follow label.
        fragment.followerCountLabel.setText(String.valueOf(userReviewResult.followFrom.getCount()));
        fragment.followCountLabel.setText(String.valueOf(userReviewResult.followTo.getCount()));
    }

    @Override
    public void onReviewCountError(int errorCode) {
        AppUtils.log();
        fragment.reviewCommentCount.setText("0");
        fragment.recommendCount.setText("0");
        fragment.followerCountLabel.setText("0");
        fragment.followCountLabel.setText("0");
    }
}
