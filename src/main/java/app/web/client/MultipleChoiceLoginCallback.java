/*
 * Handles the auto-login request made for the multiple-choice product screen. Success loads the
 * login URL that AutoLoginRequest builds from the response and records the login id. An error code
 * or a failure loads the plain product URL instead.
 */
package app.web.client;

import app.util.AppUtils;
import app.api.request.ResponseCallback;
import app.autologin.AutoLoginRequest;
import app.prefs.PrefsHelper;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.fragment.web.MultipleChoiceProductWebFragment;

import org.json.JSONObject;

public class MultipleChoiceLoginCallback implements ResponseCallback {

    public final MultipleChoiceProductWebFragment fragment;
    public final AutoLoginRequest urlBuilder;
    public final PrefsHelper loginPrefs;
    public final String loginId;

    public MultipleChoiceLoginCallback(MultipleChoiceProductWebFragment fragment, AutoLoginRequest requestCreator, PrefsHelper helper, String id) {
        this.fragment = fragment;
        this.urlBuilder = requestCreator;
        this.loginPrefs = helper;
        this.loginId = id;
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.log();
        MultipleChoiceProductWebFragment fragment = this.fragment;
        // Unlike the cart callback, this fallback loads the product URL with no extra headers, and
        // it does so for both error paths.
        fragment.webView.loadUrl(fragment.getProductUrl());
    }

    @Override
    public void onFailure(String error) {
        AppUtils.log();
        MultipleChoiceProductWebFragment fragment = this.fragment;
        fragment.webView.loadUrl(fragment.getProductUrl());
    }

    @Override
    public void onSuccess(JSONObject output) {
        AppUtils.log();
        String url = urlBuilder.getLoginUrl(output);
        this.fragment.webView.loadUrl(url);
        // loginId is stored under last_date_auto_login through the application-wide context, after
        // the login URL has been handed to the WebView.
        loginPrefs.putStringPref(MujiApplication.appContext, "last_date_auto_login", loginId);
    }
}
