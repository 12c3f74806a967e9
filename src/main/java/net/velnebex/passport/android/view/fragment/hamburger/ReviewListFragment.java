/*
 * Shows the review menu: four buttons open web pages and four labels show review counts. Each
 * button gets a ReviewLinkClickListener with a URL built from the corporate domain and a path
 * resource. Each time the fragment resumes, it records a page view and sends a fresh review count
 * request. The result goes to a ReviewCountCallback that holds this fragment.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import app.util.AppUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;


import app.api.request.ReviewCountRequest;
import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.payment.request.PaymentParams;
import app.settings.hamburger.ReviewCountCallback;
import app.settings.hamburger.ReviewLinkClickListener;
import app.util.TrackingHelper;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

public class ReviewListFragment extends MujiBaseFragment {

    /**
     * The four count labels are looked up in onCreateView and kept as public fields; no code here
     * writes their text.
     */
    public TextView reviewCommentCount;
    public TextView recommendCount;
    public TextView followerCountLabel;
    public TextView followCountLabel;

    /**
     * Replaced with a new request on every onResume.
     */
    public ReviewCountRequest reviewCountRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.review_list_fragment, container, false);

        Button reviewPostHistoryButton = layout.findViewById(R.id.review_post_history_button);
        // All four URLs join the corporate domain with a path resource and pass true as the third
        // argument of buildUrl.
        String t8Url = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_review_post_history),true);
        reviewPostHistoryButton.setOnClickListener(new ReviewLinkClickListener(this, t8Url));

        Button pST6ModifyButton = layout.findViewById(R.id.post_reviews_on_purchased_items_button);
        String t4Url = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_purchase_history),true);
        pST6ModifyButton.setOnClickListener(new ReviewLinkClickListener(this, t4Url));

        Button pWL001Button = layout.findViewById(R.id.following_users_button);
        String W001Url = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_following_users),true);
        pWL001Button.setOnClickListener(new ReviewLinkClickListener(this, W001Url));

        Button cLPButton = layout.findViewById(R.id.clipped_review_button);
        String cLPUrl = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_clipped_review),true);
        cLPButton.setOnClickListener(new ReviewLinkClickListener(this, cLPUrl));

        reviewCommentCount = layout.findViewById(R.id.review_comment_count);
        recommendCount = layout.findViewById(R.id.recommend_count);
        followerCountLabel = layout.findViewById(R.id.follower_count_label);
        followCountLabel = layout.findViewById(R.id.follow_count_label);

        return layout;
    }

    /**
     * Because this runs on every resume, coming back from a linked page records another page view
     * and requests the counts again.
     */
    @Override
    public void onResume() {
        new TrackingHelper(getContext()).trackPage(getActivity(), getString(R.string.page_name_review_fragment), new PaymentParams());
        reviewCountRequest = new ReviewCountRequest(getContext());
        ReviewCountCallback callback = new ReviewCountCallback(this);
        // Starts from the common authenticated parameters for the request's context, then fixes
        // the country parameter to "JPN".
        RequestParams params = AuthParams.buildCommonParams(reviewCountRequest.context);
        params.map.put("country", "JPN");
        // The URL joins the corporate domain with the review count API path, called here with the
        // two-argument form of buildUrl.
        reviewCountRequest.execute(
                AppUtils.buildUrl(reviewCountRequest.context.getString(R.string.url_corporate_domain),
                        reviewCountRequest.context.getString(R.string.api_get_user_review_count)),
                new app.api.request.ReviewCountCallback(reviewCountRequest, callback), params, false);

        // The base onResume runs only after the request has been sent.
        super.onResume();
    }

    /**
     * Initialize the views and their attributes.
     */
    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.review_list_title));
        showBackButton();
    }
}
