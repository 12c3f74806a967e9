/*
 * Shows the support menu: version info, how-to-use, help, terms of service and privacy policy. The
 * version button swaps in another fragment, and the other four open a WebView activity. The terms
 * and privacy buttons also pass a script built from agreement data that is loaded once per
 * fragment instance. onCreate sets loadPending; the first onCreateView then blocks touches, shows
 * the spinner and starts the request; loadCallback fills termsHtml and privacyHtml and unblocks
 * the window.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import app.util.AppUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;


import support.request.RequestFactory;


import app.api.request.PagedListLoader;
import app.api.request.VersionCheckRequest;

import java.util.List;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.fragment.other.VersionFragment;
import net.velnebex.passport.android.model.CheckItem;
import net.velnebex.passport.android.model.GeneralItem;
import net.velnebex.passport.android.model.GeneralList;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;

import org.json.JSONObject;

/**
 * Fragment that displays the support page.
 */
public class SupportFragment extends MujiBaseFragment {
    /**
     * Stay null until a load succeeds with a matching item; they are read when a button is
     * clicked, not when the listener is set.
     */
    public String termsHtml;
    public String privacyHtml;

    public VersionCheckRequest agreementClient;

    public ProgressBar progressBar;
    public Button termsButton;
    public Button privacyButton;

    /**
     * Set in onCreate and cleared once the request starts, so a view rebuilt from the back stack
     * reuses the loaded scripts instead of sending the request again.
     */
    public boolean loadPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.sidemenu_support_fragment, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.support_loading);
        termsButton = (Button) rootView.findViewById(R.id.support_terms_of_service);
        Button versionButton = (Button) rootView.findViewById(R.id.support_version_information);
        versionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceContentFragment(new VersionFragment());
            }
        });

        Button howToUseBtn = (Button) rootView.findViewById(R.id.support_how_to_use);
        howToUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String url = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain_non_dev), getContext().getString(R.string.web_url_support_tutorial),false);
                AppUtils.log();
                getContext().startActivity(
                        WebViewActivity.createIntent(getContext(), url, null, null));
            }
        });

        Button questionHelpBtn = (Button) rootView.findViewById(R.id.support_question_help);
        questionHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads its strings through the application context, while the how-to-use button
                // reads them through the fragment's context; both pass false to buildUrl.
                final String url = AppUtils.buildUrl(MujiApplication.appContext.getString(R.string.url_corporate_domain_non_dev), MujiApplication.appContext.getString(R.string.web_url_support_help),false);
                AppUtils.log();
                getContext().startActivity(
                        WebViewActivity.createIntent(getContext(), url, null, null));
            }
        });

        privacyButton = (Button) rootView.findViewById(R.id.support_personal_information);

        // Runs only on the first onCreateView of this instance.
        if (loadPending) {
            // Blocks every touch on the activity window until one of the three loadCallback
            // methods clears the flag.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.VISIBLE);

            // load the terms of use and privacy policy
            agreementClient = new VersionCheckRequest(this.getContext());
            // The listener is set before fetchNextPage so that no result can be missed.
            agreementClient.listener = loadCallback;
            agreementClient.fetchNextPage();
            loadPending = false;
        }

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // termsHtml is read here at click time, so a click before the load finishes passes
                // null.
                final String url = AppUtils.buildUrl(SupportFragment.this.getResources().getString(R.string.url_corporate_domain_non_dev), getString(R.string.web_url_term_of_service),false);
                AppUtils.log();
                getContext().startActivity(
                        WebViewActivity.createOtherListIntent(getContext(), url, termsHtml));
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String url = AppUtils.buildUrl(SupportFragment.this.getResources().getString(R.string.url_corporate_domain_non_dev),getString(R.string.web_url_term_of_service), false);
                AppUtils.log();
                getContext().startActivity(
                        WebViewActivity.createOtherListIntent(getContext(), url, privacyHtml));
            }
        });

        return rootView;
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        String title = getString(R.string.support_title);
        String accessibilityTitle = getString(R.string.accessibility_support_title);
        setActionBarTitleWithDescription(title, accessibilityTitle);
        showBackButton();
    }

    public PagedListLoader.ListListener loadCallback = new PagedListLoader.ListListener() {
        @Override
        public void onSuccess(JSONObject data) {
            AppUtils.log();

            // parse response as GeneralList
            final GeneralList deserializedGeneralList = agreementClient.findTermsOfUseList();

            if (deserializedGeneralList != null) {

                final GeneralItem passportAppTermsItem = deserializedGeneralList.getMujiPassportItem();
                if (null != passportAppTermsItem) {

                    List<CheckItem> checkItems = passportAppTermsItem.parseCheckItems();
                    if (null != checkItems && 0 < checkItems.size()) {
                        for (int i = 0; i < checkItems.size(); i++) {
                            // Only the "termsofuse" and "privacypolicy" keys are used and other
                            // items are skipped; if a key repeats, the last item with it wins.
                            if (checkItems.get(i).supportInfoKey.equals("termsofuse")) {

                                // terms of use script
                                termsHtml = buildAgreementScript(checkItems.get(i));

                            } else if (checkItems.get(i).supportInfoKey.equals("privacypolicy")) {

                                // privacy policy script
                                privacyHtml = buildAgreementScript(checkItems.get(i));

                            }
                        }
                    }
                }
            }

            // All three callbacks clear the touch block and hide the spinner; a path that skipped
            // this would leave the whole window unresponsive.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(PagedListLoader<?> pagedList) {
            AppUtils.log();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Create the Javascript code for an agreement entry.
     *
     * @param item Termsofuse or privacypolicy contents to display in the WebView.
     * @return The script to inject in the WebView, or an empty string if the item has no text.
     */
    private String buildAgreementScript(final CheckItem item) {
        // Returns an empty string when the item has no text. With an iframe id, it uses the iframe
        // template and makes sure the text starts with "#": for example "terms" becomes "#terms"
        // and "#terms" stays as it is. Without an iframe id, the text goes unchanged into the
        // plain template.
        String iframeScript = "";

        if (!AppUtils.isEmpty(item.text)) {
            if (!AppUtils.isEmpty(item.iframeId)) {
                boolean idStartsWithSymbol = item.text.startsWith("#");
                iframeScript = idStartsWithSymbol
                        ? getContext().getString(R.string.agreement_webview_iframe_javascript, item.iframeId, item.text)
                        : getContext().getString(R.string.agreement_webview_iframe_javascript, item.iframeId, RequestFactory.builder("#").append(item.text).toString());
            } else {
                iframeScript = getContext().getString(R.string.agreement_webview_javascript, item.text);
            }
        }
        return iframeScript;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs once per instance, unlike onCreateView, which sets up the single load.
        loadPending = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the agreement request when the fragment is destroyed.
        agreementClient.cancel();
    }
}
