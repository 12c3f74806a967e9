/*
 * Handles the auto-login request made for the cart screen. Success loads the login URL built from
 * the response and records the login id. An error code or a failure instead loads the fragment's
 * normal cart URL.
 */
package app.web.client;

import app.util.AppUtils;
import app.api.request.ResponseCallback;
import app.autologin.AutoLoginRequest;
import app.prefs.PrefsHelper;

import java.util.HashMap;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.fragment.web.CartWebFragment;

import org.json.JSONObject;

public class CartLoginCallback implements ResponseCallback {

    public final CartWebFragment webFragment;
    public final AutoLoginRequest urlBuilder;
    public final PrefsHelper loginPrefs;
    public final String loginId;
    /**
     * Sent as extra HTTP request headers when the fallback cart URL is loaded.
     */
    public final HashMap params;

    public CartLoginCallback(CartWebFragment fragment, AutoLoginRequest requestCreator, PrefsHelper helper, String id, HashMap mpram) {
        this.webFragment = fragment;
        this.urlBuilder = requestCreator;
        this.loginPrefs = helper;
        this.loginId = id;
        this.params = mpram;
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.log();
        CartWebFragment fragment = this.webFragment;
        // The same fallback serves both an error code and a transport failure, so the cart page
        // still opens without auto-login.
        fragment.webView.loadUrl(fragment.getWebUrl(), params);
    }

    @Override
    public void onFailure(String error) {
        AppUtils.log();
        CartWebFragment fragment = this.webFragment;
        fragment.webView.loadUrl(fragment.getWebUrl(), params);
    }

    @Override
    public void onSuccess(JSONObject output) {
        AppUtils.log();
        String url = urlBuilder.getLoginUrl(output);

        this.webFragment.webView.loadUrl(url);
        // The id is written under last_date_auto_login only on success. The error paths leave that
        // preference unchanged.
        loginPrefs.putStringPref(MujiApplication.appContext, "last_date_auto_login", loginId);
    }
}
