/*
 * Shows the user's page and routes its buttons to other screens. onCreateView only binds views,
 * and onViewCreated attaches their listeners. Settings opens a web page when the account has an EC
 * mail address and UserSettingsFragment otherwise. Newsletter opens ModalActivity, favorite
 * finishes the activity with a CLICK result, and mileage and follow open built URLs through
 * WebLinkClickListener. On each resume the page is tracked, and then the account is shown from
 * AccountApi.getAccountInfo or, if that returns null, fetched through the same MyPageInfoCallback.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import app.util.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;


import app.api.request.AccountApi;
import app.api.request.AccountResponseAdapter;
import app.settings.hamburger.MyPageInfoCallback;
import app.settings.hamburger.WebLinkClickListener;
import app.util.TrackingHelper;
import app.model.Account;
import app.payment.request.PaymentParams;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.webview.EmailNewsletterSettingWebViewFragment;

public class MyPageFragment extends MujiBaseFragment {

    public TextView userNameView;
    public ImageView userImageView;
    public ProgressBar loadingBar;
    public AppCompatButton userSettingButton;
    public AppCompatButton newsletterButton;
    public AppCompatButton favoriteButton;
    public AppCompatButton mileageButton;
    public AppCompatButton followButton;

    /**
     * Used by the favorite button: the activity that started this one receives the CLICK result
     * code with an empty intent, and this activity closes.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent data = new Intent();

            getActivity().setResult(MainActivity.ItemClickResult.CLICK.getResult(), data);
            getActivity().finish();
        }
    };

    public View.OnClickListener settingsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Read at click time rather than on resume, so the choice follows the current account
            // data.
            AccountApi accountApi = new AccountApi(getContext());
            final Account account = accountApi.getAccountInfo();
            if (account != null) {
                if (account.hasEcMailAddress()) {
                    final String domain = getContext().getString(R.string.url_corporate_domain);
                    final String path = getContext().getString(R.string.web_url_account_change);
                    final String url = AppUtils.buildUrl(domain, path, true);
                    Intent intent = WebViewActivity.createIntent(getContext(), url, null, null);
                    getContext().startActivity(intent);
                } else {
                    // A null account and an account without an EC mail address both fall back to
                    // the native settings screen.
                    replaceContentFragment(new UserSettingsFragment());
                }
            } else {
                replaceContentFragment(new UserSettingsFragment());
            }
        }
    };

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitleWithDescription(getString(R.string.my_page_title), getString(R.string.accessibility_my_page_title));
        showBackButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated into the container without attaching, as the fragment manager adds the view
        // itself.
        View view = inflater.inflate(R.layout.my_page_fragment, container, false);

        userNameView = view.findViewById(R.id.user_name);
        userImageView = view.findViewById(R.id.user_image_view);
        loadingBar = view.findViewById(R.id.user_image_loading);

        userSettingButton = view.findViewById(R.id.user_setting_button);
        newsletterButton = view.findViewById(R.id.email_newsletter_setting_button);
        favoriteButton = view.findViewById(R.id.favorite_button);
        mileageButton = view.findViewById(R.id.mileage_history_button);
        followButton = view.findViewById(R.id.follow_list_button);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached here because the button fields are only set in onCreateView,
        // which runs before this method.
        userSettingButton.setOnClickListener(settingsClickListener);

        /**
         * Email Newsletter.
         */
        newsletterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModalActivity.class);
                intent.putExtra("fragmentClass", EmailNewsletterSettingWebViewFragment.class);
                startActivity(intent);
            }
        });

        /**
         * Favorite.
         */
        favoriteButton.setOnClickListener(closeClickListener);

        /**
         * Mileage History.
         */
        final Button mileageHistoryBtn = mileageButton;
        // The mileage and follow URLs are built once per view creation from string resources and
        // handed to WebLinkClickListener with this fragment.
        final String mileageHistoryUrl = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain),
                getContext().getString(R.string.web_url_mileage_history), true);
        mileageHistoryBtn.setOnClickListener(new WebLinkClickListener(this, mileageHistoryUrl));

        /**
         * Follow List.
         */
        final Button followListBtn = followButton;
        final String followListUrl = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain),
                getContext().getString(R.string.web_url_following_shop), true);
        followListBtn.setOnClickListener(new WebLinkClickListener(this, followListUrl));
    }

    @Override
    public void onResume() {
        final Context context = getContext();

        // The page view is tracked on every resume, with empty PaymentParams, before the
        // superclass runs.
        TrackingHelper trackingHelper = new TrackingHelper(context);
        trackingHelper.trackPage(getActivity(), getString(R.string.page_name_my_page), new PaymentParams());

        super.onResume();

        AccountApi accountApi = new AccountApi(getActivity());
        MyPageInfoCallback infoCb = new MyPageInfoCallback(this);

        // Both paths end in the same MyPageInfoCallback: the account is passed in directly when
        // getAccountInfo returns one, otherwise AccountResponseAdapter delivers the fetched result
        // to it.
        Account account = accountApi.getAccountInfo();
        if (account != null) {
            infoCb.onUserInfoLoaded(account);
        } else {
            AccountResponseAdapter cb = new AccountResponseAdapter(accountApi, infoCb);
            accountApi.fetchAccountInfo(cb, false);
        }
    }
}
