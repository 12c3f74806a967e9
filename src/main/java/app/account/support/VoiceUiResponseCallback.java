/*
 * Handles replies to a voice-recognition request on behalf of one VoiceUIView. On success it
 * returns the view to its idle Ready state, reads the detected intent from the JSON reply, maps it
 * to a state, and then opens a built search URL in a web view, shows a reset toast, or does
 * nothing. The last intent and last use time are kept in the default shared preferences, and the
 * stored intent decides on the next reply whether the page is loaded into the current web
 * fragment. Failures and error codes show the error text and reset the view.
 */
package app.account.support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;

import app.api.request.ResponseCallback;
import app.util.AppUtils;
import app.voice.VoiceUiHelper;

import java.util.Date;

import net.velnebex.passport.android.fragment.web.GeneralWebFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.viewutil.VoiceUIView;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceUiResponseCallback implements ResponseCallback {

    public final VoiceUIView voiceUi;

    public VoiceUiResponseCallback(VoiceUIView voiceUIView) {
        voiceUi = voiceUIView;
    }

    @Override
    public void onSuccess(JSONObject response) {
        VoiceUIView.onTextChanged(voiceUi, "onSuccess");
        String message = "finishLoadingSuccess" + response;
        voiceUi.restoreIdleView();
        voiceUi.state = VoiceUIView.VoiceState.Ready;
        String intent;
        try {
            if (!voiceUi.voiceRepository.isResultOk(response)) {
                throw new Exception("Response Error");
            }
            intent = VoiceUiHelper.VoiceUiAction.getVoiceUIAction(
                    response.getString(voiceUi.voiceRepository.getString(R.string.voice_ui_json_detectedintent_key))).toString();
        } catch (Exception e) {
            AppUtils.log();
            e.getLocalizedMessage();
            intent = VoiceUiHelper.VoiceUiAction.error.toString();
        }
        if (intent != null) {
            AppUtils.log();
            boolean isWebView = false;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(voiceUi.getContext());
            // Holds the previous reply's intent, written at the end of this method; it must be
            // read before that write or the reply would be compared with itself.
            String lastIntent = sp.getString("voiceUiLastIntent", "");
            if (lastIntent == null || lastIntent.equals("")) {
                lastIntent = "";
            }

            // Reuse of the current page is checked only when two replies in a row carry the same
            // search_item_keyword or search_item_keyword_add intent. The walk climbs from the
            // voice view through its parents until a view mapped to a fragment is found or the
            // content view is reached, and only a GeneralWebFragment owner sets isWebView.
            if ((VoiceUiHelper.VoiceUiAction.search_item_keyword.toString().equals(lastIntent) || VoiceUiHelper.VoiceUiAction.search_item_keyword_add.toString().equals(lastIntent)) && lastIntent.equals(intent)) {
                ArrayMap<View, Fragment> map = new ArrayMap<>();
                // Assumes the view's context is a FragmentActivity; any other context throws
                // ClassCastException here.
                FragmentActivity activity = (FragmentActivity) voiceUi.getContext();
                VoiceUIView.collectFragmentViews(activity.getSupportFragmentManager().getFragments(), map);
                View contentView = activity.findViewById(android.R.id.content);
                Fragment fragment = null;
                View viewOfInterest = voiceUi;
                Boolean useWebView = false;
                while (!viewOfInterest.equals(contentView)) {
                    fragment = map.get(viewOfInterest);
                    if (fragment != null) {
                        if (fragment instanceof GeneralWebFragment) {
                            useWebView = true;
                        }
                        break;
                    } else if (viewOfInterest.getParent() instanceof View) {
                        viewOfInterest = (View) viewOfInterest.getParent();
                    } else {
                        break;
                    }
                }
                isWebView = useWebView;
            }

            VoiceUiHelper.VoiceState state;
            // The labelled block lets the catch leave with state Error without running the ordinal
            // switch.
            stateLookup:
            {
                VoiceUiHelper.VoiceUiAction action;
                try {
                    // The intent is read again here. A reply that is not OK or a failed read maps
                    // to Error.
                    if (!voiceUi.voiceRepository.isResultOk(response)) {
                        throw new Exception("Response Error");
                    }
                    action = VoiceUiHelper.VoiceUiAction.getVoiceUIAction(
                            response.getString(voiceUi.voiceRepository.getString(R.string.voice_ui_json_detectedintent_key)));
                } catch (Exception e) {
                    state = VoiceUiHelper.VoiceState.Error;
                    break stateLookup;
                }
                // Action ordinals that open a search page or reset the recognised words
                switch (action.ordinal()) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        state = VoiceUiHelper.VoiceState.WebView;
                        break;
                    case 2:
                    case 14:
                        state = VoiceUiHelper.VoiceState.Reset;
                        break;
                    default:
                        state = VoiceUiHelper.VoiceState.Error;
                        break;
                }
            }
            switch (state) {
                case WebView :
                    VoiceUiHelper repo = voiceUi.voiceRepository;
                    Bundle bundle = new Bundle();
                    // Any exception while building the URL, including a missing colorList,
                    // sizeList or itemTypeList, leaves url null and opens nothing.
                    String url;
                    try {
                        VoiceUiHelper.VoiceUiAction action = VoiceUiHelper.VoiceUiAction.getVoiceUIAction(
                                response.getString(repo.getString(R.string.voice_ui_json_detectedintent_key)));
                        if (action == null) {
                            throw new Exception("Intent is null");
                        }
                        String path;
                        int ordinal = action.ordinal();
                        // Ordinals 0, 1, 6 and 8 build a keyword search: the keyword array joined
                        // with spaces goes into the search path, or an empty keyword when the
                        // array is absent, and non-empty color, size and item-type lists become
                        // bundle entries, sizes and types passed to joinArray with a plus
                        // separator.
                        if (ordinal == 0 || ordinal == 1 || ordinal == 6 || ordinal == 8) {
                            JSONObject parameters = response.getJSONObject("parameters");
                            try {
                                JSONArray keywords = parameters.getJSONArray("keyword");
                                path = repo.context.getString(R.string.web_url_search_suggest, repo.joinArray(keywords, " "));
                            } catch (Exception e) {
                                path = repo.context.getString(R.string.web_url_search_suggest, "");
                            }
                            String colorList = parameters.getString("colorList");
                            if (colorList.length() != 0) {
                                bundle.putString("colorList", colorList);
                            }
                            JSONArray sizeList = parameters.getJSONArray("sizeList");
                            if (sizeList.length() != 0) {
                                bundle.putString("sizeList", repo.joinArray(sizeList, "+"));
                            }
                            JSONArray itemTypeList = parameters.getJSONArray("itemTypeList");
                            if (itemTypeList.length() != 0) {
                                bundle.putString("itemTypeList", repo.joinArray(itemTypeList, "+"));
                            }
                            // Price bounds are optional: a missing bound object adds nothing, and
                            // a null price is sent as an empty string.
                            try {
                                JSONObject priceLower = parameters.getJSONObject("priceLower");
                                bundle.putString("minPrice",
                                        priceLower.isNull("price") ? "" : priceLower.getString("price"));
                            } catch (Exception e) {
                            }
                            try {
                                JSONObject priceUpper = parameters.getJSONObject("priceUpper");
                                bundle.putString("maxPrice",
                                        !priceUpper.isNull("price") ? priceUpper.getString("price") : "");
                            } catch (Exception e) {
                            }
                        } else {
                            // Ordinals 4 and 5 search with no keyword but a fixed item-type
                            // parameter, 7 opens a fixed path, and any other ordinal throws so no
                            // page is opened.
                            switch (ordinal) {
                                case 4:
                                    path = repo.context.getString(R.string.web_url_search_suggest, "");
                                    bundle.putString("itemTypeList", repo.context.getString(R.string.url_voice_ui_search_item_new_params));
                                    break;
                                case 5:
                                    path = repo.context.getString(R.string.web_url_search_suggest, "");
                                    bundle.putString("itemTypeList", repo.getString(R.string.url_voice_ui_search_item_bargain_params));
                                    break;
                                case 7:
                                    path = repo.getString(R.string.web_url_voice_ui_search_item_limited_price);
                                    break;
                                default:
                                    throw new Exception(action.toString() + ": Not Show WebView");
                            }
                        }
                        // The bundle entries go to appendQueryParams together with the URL built
                        // from the corporate domain and the chosen path.
                        url = AppUtils.appendQueryParams(AppUtils.buildUrl(repo.context.getString(R.string.url_corporate_domain_non_dev),
                                path), bundle);
                        AppUtils.log();
                    } catch (Exception e) {
                        AppUtils.log();
                        e.getLocalizedMessage();
                        url = null;
                    }
                    if (url == null) {
                        AppUtils.log();
                    } else {
                        AppUtils.log();
                        // If no view with R.id.webView exists in the activity, nothing is loaded;
                        // without a reusable fragment a new WebViewActivity is started instead.
                        if (isWebView) {
                            // The hosting GeneralWebFragment's own WebView shows the new page.
                            WebView webview = (WebView) voiceUi.activity.findViewById(R.id.webView);
                            if (webview != null) webview.loadUrl(url);
                        } else {
                            Activity hostActivity = voiceUi.activity;
                            hostActivity.startActivity(WebViewActivity
                                    .createIntent(hostActivity.getApplicationContext(), url, null, url));
                        }
                    }
                    break;
                case Reset :
                    Toast.makeText(voiceUi.getContext(), R.string.voice_ui_toast_word_reset, Toast.LENGTH_SHORT).show();
                    break;
                case Error:
                    break;
                default:
                    break;
            }

            // The intent is stored even for Error, so an error reply breaks a run of repeated
            // keyword searches; commit writes synchronously, so the next reply reads the new
            // value.
            SharedPreferences ad = PreferenceManager.getDefaultSharedPreferences(voiceUi.getContext());
            SharedPreferences.Editor editor = ad.edit();
            editor.putString("voiceUiLastIntent", intent);
            editor.commit();
            // The use time is stored as the current epoch milliseconds in decimal text; wrapping
            // it in a Date does not change the value.
            long date = System.currentTimeMillis();
            String lastUseDate = String.valueOf(new Date(date).getTime());
            SharedPreferences ad2 = PreferenceManager.getDefaultSharedPreferences(voiceUi.getContext());
            SharedPreferences.Editor editor2 = ad2.edit();
            editor2.putString("voiceUiLastUseDate", lastUseDate);
            editor2.commit();
            voiceUi.restoreIdleView();
        }
    }

    @Override
    public void onFailure(String reason) {
        // Both failure paths show the error text first and then reset the view, leaving its state
        // to resetOnError.
        VoiceUIView.onTextChanged(voiceUi, "Error: " + reason);
        VoiceUIView.resetOnError(voiceUi);
    }

    @Override
    public void onErrorCode(int code) {
        VoiceUIView.onTextChanged(voiceUi, "Error:" + code);
        VoiceUIView.resetOnError(voiceUi);
    }
}
