/*
 * Shows the terms-of-service page in a WebView with a list of consent check items below it, and
 * carries the user's agreement through to the next screen. onCreate loads the page and starts
 * generalRequest, whose generalListCallback either fills the list or lays out the footer for the
 * case with no items. Tapping agree takes one of three paths. A forced re-agreement copies the
 * terms version from the launching intent and opens MainActivity. A user with a stored barcodeNo
 * goes through agreeCallback to MainActivity. Anyone else goes through registerCallback,
 * barcodeCallback and storeFollowCallback, which register the account, store its keys and open
 * StoreFollowActivity. The remaining methods serve the WebView's file upload: they ask for storage
 * permission, offer a camera or file picker, and answer filePathCallback.
 */
package net.velnebex.passport.android;

import app.util.AppUtils;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import app.AgreementWebChromeClient;
import app.AgreementWebViewClient;
import app.client.core.base.BaseActivity;
import app.api.request.AccountApi;
import app.api.request.PagedListLoader;
import app.api.request.AdIdUpdater;
import app.api.request.ResponseCallback;
import app.api.request.VersionCheckRequest;
import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.consent.agreement.AgreementAdapter;
import app.consent.agreement.AgreementCallback;
import app.util.AdvertisingIdFetcher;
import app.util.ResourceHelper;
import app.util.TrackingHelper;
import app.text.link.WebViewUtils;


import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.model.CheckItem;
import net.velnebex.passport.android.model.GeneralItem;
import net.velnebex.passport.android.model.GeneralList;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class AgreementActivity extends BaseActivity implements AlertDialogFragment.ResultListener {

    /**
     * Request codes. The camera and storage codes tag permission requests, which
     * onRequestPermissionsResult handles. IMAGE_CHOOSER_REQUEST_CODE tags the picker started in
     * openFileChooser and is the only code onActivityResult acts on.
     */
    private static final int CAMERA_REQUEST_CODE = 1002;
    private static final int IMAGE_FILE_REQUEST_CODE = 1003;
    private static final int IMAGE_CHOOSER_REQUEST_CODE = 1;
    /**
     * Toggles the loading overlay. onCreate and the agree tap show it, and each network callback
     * below hides it when it finishes, whether it succeeded or not.
     */
    public static void setLoading(AgreementActivity activity, boolean visible) {
        activity.findViewById(R.id.loading).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * Footer layout used when the server gives no check items. With nothing to tick, the agree
     * button is enabled at once and its text is centred. The bottom area shrinks to footer height
     * minus header height and gets the button margin as left and right padding. With a 200 px
     * footer and a 56 px header, for example, the area becomes 144 px tall.
     */
    public static void layoutBottomArea(AgreementActivity activity) {
        activity.agreeButton.setEnabled(true);
        activity.bottomArea = activity.findViewById(R.id.agreement_bottom_area);
        ConstraintLayout.LayoutParams bottomareaLayoutParams = (ConstraintLayout.LayoutParams) activity.bottomArea.getLayoutParams();
        bottomareaLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.agreement_footer_height) - activity.getResources().getDimensionPixelSize(R.dimen.header_height);
        activity.bottomArea.setPadding(
                activity.getResources().getDimensionPixelSize(R.dimen.agreement_button_margin),
                0,
                activity.getResources().getDimensionPixelSize(R.dimen.agreement_button_margin),
                0
        );
        activity.bottomArea.setLayoutParams(bottomareaLayoutParams);
        activity.agreeButton.setGravity(Gravity.CENTER);
    }

    /**
     * Must hold the WebView's pending upload callback before checkStoragePermission or
     * openFileChooser runs. The permission handlers and handleFileResult call it without a null
     * check; only onActivityResult skips its work when it is null.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * openFileChooser reads the accepted MIME types and the selection mode from this, so it must
     * be set before the chooser opens.
     */
    public WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Content URI of the MediaStore row the camera writes into. It is null when no camera app
     * resolved, and handleFileResult replaces it with a URI carried in the result intent.
     */
    public Uri cameraImageUri;

    /**
     * Answers filePathCallback with a single URI, preferring the one in the result intent over the
     * camera row. When neither exists it passes null and returns false. onActivityResult calls it
     * only when the intent has no data URI, so from there it delivers the camera photo as the sole
     * element of results, or null if no camera row was made.
     */
    public final boolean handleFileResult(Intent data) {
        if (data != null && data.getData() != null) {
            cameraImageUri = data.getData();
        }
        if (cameraImageUri != null) {
            Uri[] results = new Uri[1];
            results[0] = cameraImageUri;
            filePathCallback.onReceiveValue(results);
            return true;
        } else {
            filePathCallback.onReceiveValue(null);
        }

        return false;
    }

    /**
     * Handed to AgreementAdapter in onCreate, which is how the consent list reaches this activity.
     */
    public AgreementCallback adapterListener = new AdapterCallback(this);

    /**
     * Lets the consent list reach this activity, whose fragment manager shows the browser dialog
     * for an item's link.
     */
    public static class AdapterCallback implements AgreementCallback {
        public final AgreementActivity activity;

        public AdapterCallback(AgreementActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Ties the consent list to this activity, whose agree button follows the ticked items.
     */
    public static class AsyncTaskCallback {
        public final AgreementActivity activity;

        public AsyncTaskCallback(AgreementActivity activity) {
            this.activity = activity;
        }

        /**
         * The list's link handler: a ticked or unticked item reaches the activity through listener.
         */
        public static class ItemLinkHandler implements AgreementAdapter.LinkHandler {
            public final AsyncTaskCallback listener;

            public ItemLinkHandler(AsyncTaskCallback listener) {
                this.listener = listener;
            }
        }
    }

    /**
     * VersionCheckRequestによる情報取得コールバック
     */
    public PagedListLoader.ListListener generalListCallback = new PagedListLoader.ListListener() {
        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            // Both failure paths show the same non-cancelable dialog, so the only way on is its
            // reload button. The button reloads the terms page, reissues the item request on
            // generalRequest, whose listener is still this callback, and shows the overlay again.
            AlertDialog.Builder dialog = new AlertDialog.Builder(AgreementActivity.this);
            dialog.setTitle(R.string.network_error)
                    .setMessage(R.string.network_error_description)
                    .setPositiveButton(R.string.reload_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            webView.loadUrl(url);
                            generalRequest.fetchNextPage();
                            setLoading(AgreementActivity.this, true);
                        }
                    });
            // Without this the dialog could be dismissed, leaving the screen with no items, no
            // agree button made visible and no retry.
            dialog.setCancelable(false);
            dialog.show();
            setLoading(AgreementActivity.this, false);
        }

        @Override
        public void onFailure(PagedListLoader<?> request) {
            AppUtils.log();
            // Same retry dialog as onError, for a request that failed rather than returned an
            // error code.
            AlertDialog.Builder dialog = new AlertDialog.Builder(AgreementActivity.this);
            dialog.setTitle(R.string.network_error)
                    .setMessage(R.string.network_error_description)
                    .setPositiveButton(R.string.reload_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            webView.loadUrl(url);
                            generalRequest.fetchNextPage();
                            setLoading(AgreementActivity.this, true);
                        }
                    });
            dialog.setCancelable(false);
            dialog.show();
            setLoading(AgreementActivity.this, false);
        }

        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            // The check items come from the terms item's parsed data. A missing list, a missing
            // item, or a null or empty item list each fall back to layoutBottomArea.
            GeneralList list = generalRequest.findTermsOfUseList();
            if (list != null) {
                GeneralItem termsOfUseItem = list.getMujiPassportItem();
                if (termsOfUseItem != null) {
                    List<CheckItem> items = termsOfUseItem.parseCheckItems();
                    if (items != null && items.size() > 0) {
                        // The link handler is assigned before the adapter is attached, so the
                        // first bind already has it.
                        consentAdapter.linkHandler = new AsyncTaskCallback.ItemLinkHandler(
                                new AsyncTaskCallback(AgreementActivity.this));

                        // Set recycler layout and adapter.
                        AgreementAdapter.items = items;
                        // The items are set on AgreementAdapter's static field, not on
                        // consentAdapter itself. notifyDataSetChanged then redraws the rows from
                        // that field.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ResourceHelper.instance.context);
                        consentRecycler.setLayoutManager(linearLayoutManager);
                        consentRecycler.setHasFixedSize(true);
                        consentRecycler.setAdapter(consentAdapter);
                        consentRecycler.getAdapter().notifyDataSetChanged();
                    } else {
                        // Layout for no checklist is needed...
                        layoutBottomArea(AgreementActivity.this);
                    }
                } else {
                    // Layout for no checklist is needed...
                    layoutBottomArea(AgreementActivity.this);
                }
            } else {
                // Layout for no checklist is needed...
                layoutBottomArea(AgreementActivity.this);
            }

            // Both the list case and the fallback case reach this line. The button is made visible
            // only here, on a successful fetch.
            agreeButton.setVisibility(View.VISIBLE);
            setLoading(AgreementActivity.this, false);
        }
    };

    /**
     * Used when no barcodeNo is stored. Once the terms request succeeds, the account is
     * registered; the JSON result itself is not read here.
     */
    public PagedListLoader.ListListener registerCallback = new PagedListLoader.ListListener() {
        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            // Undoes what the agree tap did, so the user can tap again after closing the dialog.
            setLoading(AgreementActivity.this, false);
            agreeButton.setEnabled(true);
            AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                    null, 200, getString(R.string.api_error_message_failed)
            );
            d.display(getSupportFragmentManager());
        }

        @Override
        public void onFailure(PagedListLoader<?> request) {
            AppUtils.log();
            setLoading(AgreementActivity.this, false);
            agreeButton.setEnabled(true);
            AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                    null, 200, getString(R.string.api_error_message_failed)
            );
            d.display(getSupportFragmentManager());
        }

        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            // Kept in a field because barcodeCallback later uses it to fetch account info, so that
            // callback depends on this one having run.
            registrar = new AccountApi(AgreementActivity.this);

            // デバイストークン取得、設定処理後、registAccount
            String registUrl = AppUtils.buildUrl(registrar.context.getString(R.string.url_corporate_domain),
                    registrar.context.getString(R.string.api_regist_account_app));
            // Starts from the saved auth parameters and adds deviceToken, read from the preference
            // key deviceTolen. A missing or null value is sent as an empty string.
            RequestParams params = new AuthParams(registrar.context).buildSavedParams();
            String storedToken = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext)
                    .getString("deviceTolen", "");
            String deviceToken = storedToken == null || storedToken.equals("") ? "" : storedToken;
            params.map.put("deviceToken", deviceToken);
            // Only log whether a token is present, never the token itself
            AppUtils.log("registAccount deviceToken:" + (deviceToken.isEmpty() ? "" : "****"));
            // The advertising ID is fetched before registration; AdIdUpdater sends the
            // request and reports to barcodeCallback.
            new AdvertisingIdFetcher(MujiApplication.instance).fetchAdvertisingId(
                    new AdIdUpdater(registrar, params, registUrl, barcodeCallback));
        }
    };

    /**
     * Receives the account registration result through AdIdUpdater. Its failures are handled the
     * same way as the other agree-path callbacks.
     */
    public ResponseCallback barcodeCallback = new ResponseCallback() {
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            setLoading(AgreementActivity.this, false);
            agreeButton.setEnabled(true);
            AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                    null, 200, getString(R.string.api_error_message_failed)
            );
            d.display(getSupportFragmentManager());
        }

        @Override
        public void onFailure(String errorCode) {
            AppUtils.log();
            setLoading(AgreementActivity.this, false);
            agreeButton.setEnabled(true);
            AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                    null, 200, getString(R.string.api_error_message_failed)
            );
            d.display(getSupportFragmentManager());
        }

        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            try {
                // Three editors each commit at once, so the values are written one after another.
                // If app_auth_salt is missing, getString throws after barcodeNo is already stored,
                // and the catch shows the error. The next agree tap then finds a barcodeNo and
                // takes the agreeCallback path instead of registering. The response's salt is
                // stored under the key app_auth_key.
                SharedPreferences.Editor barcodeEditor = PreferenceManager.getDefaultSharedPreferences(AgreementActivity.this).edit();
                barcodeEditor.putString("barcodeNo", result.getString("barcodeNo"));
                barcodeEditor.commit();
                SharedPreferences.Editor keyEditor = PreferenceManager.getDefaultSharedPreferences(AgreementActivity.this).edit();
                keyEditor.putString("app_auth_key", result.getString("app_auth_salt"));
                keyEditor.commit();

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AgreementActivity.this).edit();
                editor.putBoolean("isAgree", true);
                editor.commit();

                // Chains the account-info fetch; storeFollowCallback finishes the flow.
                registrar.fetchAccountInfo(storeFollowCallback, false);
            } catch (Exception e) {
                AppUtils.log();
                e.getLocalizedMessage();
                setLoading(AgreementActivity.this, false);
                // A JSON field missing from the response ends here, with the same recovery as a
                // network failure.
                agreeButton.setEnabled(true);
                AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                        null, 200, getString(R.string.api_error_message_failed)
                );
                d.display(getSupportFragmentManager());
            }
        }
    };
    public ResponseCallback storeFollowCallback = new ResponseCallback() {
        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            setLoading(AgreementActivity.this, false);
            agreeButton.setEnabled(true);
            AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                    null, 200, getString(R.string.api_error_message_failed)
            );
            d.display(getSupportFragmentManager());
        }

        @Override
        public void onFailure(String errorCode) {
            AppUtils.log();
            setLoading(AgreementActivity.this, false);
            agreeButton.setEnabled(true);
            AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                    null, 200, getString(R.string.api_error_message_failed)
            );
            d.display(getSupportFragmentManager());
        }

        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            // 同期
            Context con = getApplicationContext();
            // The stored barcodeNo becomes the tracking visitor identifier, and null becomes an
            // empty string.
            TrackingHelper helper = new TrackingHelper(con);
            String barcode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("barcodeNo", "");
            helper.syncVisitorIdentifier(barcode != null && !barcode.equals("") ? barcode : "");

            // SharedPreferencesに存在するバージョン情報と同情報を入れる
            GeneralList list = termsRequest.findTermsOfUseList();
            // termsRequest is the request made by the agree tap; its response is already in hand,
            // since registerCallback ran on its success. The version and the apply date are stored
            // only when option1 and option2 are both non-empty, so an item missing either one
            // leaves the previously stored values in place.
            if (list != null) {
                GeneralItem termsOfUseItem = list.getMujiPassportItem();
                if (termsOfUseItem != null && ! TextUtils.isEmpty(termsOfUseItem.option1) && ! TextUtils.isEmpty(termsOfUseItem.option2)) {
                    SharedPreferences.Editor versionEditor = PreferenceManager.getDefaultSharedPreferences(AgreementActivity.this).edit();
                    versionEditor.putString("mujiPassportTermOfUseVersion", termsOfUseItem.option1);
                    versionEditor.commit();
                    SharedPreferences.Editor dateEditor = PreferenceManager.getDefaultSharedPreferences(AgreementActivity.this).edit();
                    dateEditor.putString("mujiPassportTermOfUseApplyDate", termsOfUseItem.option2);
                    dateEditor.commit();
                }
            }

            // New accounts go on to StoreFollowActivity, and finish removes this screen from the
            // back stack.
            Intent followIntent = new Intent(AgreementActivity.this, StoreFollowActivity.class);
            startActivity(followIntent);
            finish();
        }
    };


    /**
     * Created empty in onCreate. Its rows come from AgreementAdapter.items once
     * generalListCallback succeeds.
     */
    public AgreementAdapter consentAdapter;
    public MaterialButton agreeButton;
    /**
     * A new instance on every non-forced agree tap. agreeCallback and storeFollowCallback read its
     * terms list after it completes.
     */
    public VersionCheckRequest termsRequest;
    public WebView webView;
    public RecyclerView consentRecycler;
    /**
     * Fetches the check items at startup, and again each time the error dialog's reload button is
     * pressed.
     */
    public VersionCheckRequest generalRequest;
    /**
     * Terms page address built in onCreate, kept so the retry dialog can reload the same page.
     */
    public String url;
    /**
     * Set only in registerCallback.onSuccess.
     */
    public AccountApi registrar;
    public ConstraintLayout bottomArea;
    /**
     * Used when a barcodeNo is already stored. No registration takes place: it marks the terms as
     * agreed, records the terms version and opens MainActivity.
     */
    public PagedListLoader.ListListener agreeCallback = new PagedListLoader.ListListener() {
        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            setLoading(AgreementActivity.this, false);
            agreeButton.setEnabled(true);
            AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                    null, 200, getString(R.string.api_error_message_failed)
            );
            d.display(getSupportFragmentManager());
        }

        @Override
        public void onFailure(PagedListLoader<?> request) {
            AppUtils.log();
            setLoading(AgreementActivity.this, false);
            agreeButton.setEnabled(true);
            AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                    null, 200, getString(R.string.api_error_message_failed)
            );
            d.display(getSupportFragmentManager());
        }

        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            setLoading(AgreementActivity.this, false);

            // isAgree is committed before the item check, so it is set even when the item lacks
            // option1 or option2.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AgreementActivity.this).edit();
            editor.putBoolean("isAgree", true);
            editor.commit();
            // SharedPreferencesに存在するバージョン情報と同情報を入れる
            GeneralList list = termsRequest.findTermsOfUseList();
            if (list != null) {
                GeneralItem termsOfUseItem = list.getMujiPassportItem();
                if (termsOfUseItem != null && ! TextUtils.isEmpty(termsOfUseItem.option1) && ! TextUtils.isEmpty(termsOfUseItem.option2)) {
                    SharedPreferences.Editor versionEditor = PreferenceManager.getDefaultSharedPreferences(AgreementActivity.this).edit();
                    versionEditor.putString("mujiPassportTermOfUseVersion", termsOfUseItem.option1);
                    versionEditor.commit();
                    SharedPreferences.Editor dateEditor = PreferenceManager.getDefaultSharedPreferences(AgreementActivity.this).edit();
                    dateEditor.putString("mujiPassportTermOfUseApplyDate", termsOfUseItem.option2);
                    dateEditor.commit();
                }
            }

            Intent intent = new Intent(AgreementActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Opens the chooser at once when write storage access is already granted. Otherwise it asks
     * for that access, and onRequestPermissionsResult opens the chooser on a grant.
     */
    public final void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(ResourceHelper.instance.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    IMAGE_FILE_REQUEST_CODE);
        } else {
            openFileChooser();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a denial, each branch shows an error dialog and answers filePathCallback with null,
        // so the page's upload request gets a reply. Request codes not listed here are ignored.
        switch (requestCode) {
            // A camera grant still needs storage access, so it chains into checkStoragePermission
            // rather than opening the chooser.
            case CAMERA_REQUEST_CODE: {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                } else {
                    AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                            null, 200, getString(R.string.error_camera_permission)
                    );
                    d.display(getSupportFragmentManager());
                    filePathCallback.onReceiveValue(null);
                }
                return;
            }
            case IMAGE_FILE_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileChooser();
                } else {
                    AlertDialogFragment d = AlertDialogFragment.createWithTargetMessage(
                            null, 200, getString(R.string.error_storage_permission)
                    );
                    d.display(getSupportFragmentManager());
                    filePathCallback.onReceiveValue(null);
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result is handled, and only while an upload is pending. Any other
        // result stops here after the base class has seen it.
        if (requestCode != IMAGE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }

        // On cancel the page gets null, and the MediaStore row made for a photo that was not taken
        // is deleted.
        if (resultCode != Activity.RESULT_OK) {
            filePathCallback.onReceiveValue(null);
            ContentResolver resolver = ResourceHelper.instance.context.getContentResolver();
            if (cameraImageUri != null) {
                resolver.delete(cameraImageUri, null, null);
            }
            return;
        }

        Uri uri = null;
        // A data URI means the user picked an existing file. The unused camera row is deleted, and
        // only the picked URI is returned.
        if (data != null && (uri = data.getData()) != null) {
            ContentResolver resolver = ResourceHelper.instance.context.getContentResolver();
            if (cameraImageUri != null) {
                resolver.delete(cameraImageUri, null, null);
            }
            Uri[] cropedResults = new Uri[1];
            cropedResults[0] = uri;
            filePathCallback.onReceiveValue(cropedResults);
        } else {
            // With no data URI the camera wrote into cameraImageUri, which handleFileResult
            // delivers.
            handleFileResult(data);
        }

        // Cleared once answered, so later results with this code are ignored until
        // filePathCallback is set again.
        filePathCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);


        Display display = getWindowManager().getDefaultDisplay();
        webView = findViewById(R.id.web_view);
        Point size = new Point();
        display.getSize(size);

        // The WebView is sized to the display height minus footer and header, leaving room for the
        // consent area below. A 2000 px screen with a 300 px footer and a 150 px header gives 2000
        // − 300 − 150 = 1550 px.
        ViewGroup.MarginLayoutParams webViewLayoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        webViewLayoutParams.height = size.y - getResources().getDimensionPixelSize(R.dimen.agreement_footer_height) - getResources().getDimensionPixelSize(R.dimen.header_height);
        webView.setLayoutParams(webViewLayoutParams);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setNestedScrollingEnabled(true);
        // JavaScript and DOM storage are on for the terms page. Wide viewport with overview mode
        // fits the page to the view width, and pinch zoom works without on-screen zoom buttons.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        WebViewUtils.applyUserAgent(ResourceHelper.instance.context, webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new AgreementWebChromeClient(this));
        webView.setWebViewClient(new AgreementWebViewClient(this));

        url = AppUtils.buildUrl( getString(R.string.url_corporate_domain_non_dev), getString(R.string.web_url_term_of_service), false);
        webView.loadUrl(url);
        ScrollView scrollView = findViewById(R.id.agreement_scroll);
        // The adapter starts with an empty list and gets the WebView, the scroll view and
        // adapterListener. Rows appear only after generalListCallback sets the items.
        consentAdapter = new AgreementAdapter(ResourceHelper.instance.context, new ArrayList<CheckItem>(), webView, scrollView, adapterListener);
        consentRecycler = findViewById(R.id.consent_recycler);
        agreeButton = findViewById(R.id.button_agree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 送信が１回だけにするため
                agreeButton.setEnabled(false);
                setLoading(AgreementActivity.this, true);

                // Read before the forced check, but only the non-forced paths use it.
                String barcode = PreferenceManager.getDefaultSharedPreferences(AgreementActivity.this).getString("barcodeNo", "");
                // 強制的に規約同意前にきて、規約同意処理を行う
                if(isForcedAgreement()) {
                    // A forced re-agreement sends nothing to the server. The terms version and
                    // apply date come from the generalList extra, and MainActivity opens directly.
                    setLoading(AgreementActivity.this, false);
                    Activity activity = AgreementActivity.this;
                    GeneralList generalList = activity.getIntent().getParcelableExtra("generalList");
                    GeneralItem termsOfUseItem = generalList.getMujiPassportItem();
                    if (termsOfUseItem != null) {
                        SharedPreferences.Editor versionEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        versionEditor.putString("mujiPassportTermOfUseVersion", termsOfUseItem.option1);
                        versionEditor.commit();
                        SharedPreferences.Editor dateEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        dateEditor.putString("mujiPassportTermOfUseApplyDate", termsOfUseItem.option2);
                        dateEditor.commit();
                    }
                    Intent intent = new Intent(activity, MainActivity.class);
                    // Scheme extras are forwarded in this order of precedence: shop code together
                    // with its countryCode, then JAN code, then the remaining scheme extra. Only
                    // one is copied even when several are present.
                    if (activity.getIntent().hasExtra("scheme_shop_code") ||
                            activity.getIntent().hasExtra("scheme_jan_code") ||
                            activity.getIntent().hasExtra("scheme_from_muji")) {

                        // ショップコードを持っている場合
                        if (activity.getIntent().hasExtra("scheme_shop_code")) {
                            intent.putExtra("scheme_shop_code", activity.getIntent().getStringExtra("scheme_shop_code"));
                            intent.putExtra("countryCode", activity.getIntent().getStringExtra("countryCode"));
                        } else if (activity.getIntent().hasExtra("scheme_jan_code")) {
                            // ショップが取れなく、janコードが取れた場合
                            intent.putExtra("scheme_jan_code", activity.getIntent().getStringExtra("scheme_jan_code"));
                        } else if (activity.getIntent().hasExtra("scheme_from_muji")) {
                            intent.putExtra("scheme_from_muji", activity.getIntent().getStringExtra("scheme_from_muji"));
                        }

                        activity.startActivity(intent);
                        activity.finish();
                        return;
                    }else if (activity.getIntent().hasExtra("target")) {
                        intent.putExtra("target", activity.getIntent().getStringExtra("target"));
                        activity.startActivity(intent);
                        activity.finish();
                        return;
                    }

                    // With neither kind of extra, CLEAR_TOP with SINGLE_TOP brings back an
                    // existing MainActivity instead of stacking a new one, and drops any
                    // activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                    return;
                }

                // barcodeNo is written by barcodeCallback after registration. A stored value
                // therefore leads to agreeCallback, which only re-fetches the terms; an empty one
                // leads to registerCallback and registration. Either way the request is rebuilt on
                // each tap and kept in termsRequest for the later callbacks.
                if (!TextUtils.isEmpty(barcode)) {
                    // Call public service to fetch general list and handle agreement.

                    termsRequest = new VersionCheckRequest(getApplicationContext());
                    termsRequest.listener = agreeCallback;
                    termsRequest.fetchNextPage();

                } else {
                    termsRequest = new VersionCheckRequest(getApplicationContext());
                    termsRequest.listener = registerCallback;
                    termsRequest.fetchNextPage();

                }
            }
        });

        // Fetch the agreement check items
        generalRequest = new VersionCheckRequest(getApplicationContext());
        generalRequest.listener = generalListCallback;
        generalRequest.fetchNextPage();
        // Shown directly; generalListCallback hides it when the request finishes.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on the first onStart while the extra is true, which clears it. The title includes the
        // number of items in generalList, and code 200 keeps the dialog from navigating away.
        if(isForcedAgreement() && getIntent().getBooleanExtra("needsShowForcedAgreementDialog", false)) {
            GeneralList generalList = getIntent().getParcelableExtra("generalList");
            GeneralItem termsOfUseItem = generalList.getMujiPassportItem();
            // When the item is missing the flag stays true, and the check repeats on every
            // onStart.
            if (termsOfUseItem != null) {
                //ダイアログ出力
                AlertDialogFragment d = AlertDialogFragment.createWithTarget(
                        null, 200,
                        getString(R.string.forced_agreement_dialog_title, generalList.items.size()),
                        termsOfUseItem.option3
                );
                d.display(getSupportFragmentManager());
                // The flag is written to this activity's own intent, so the change carries over to
                // later onStart calls and returning from another screen does not reopen the
                // dialog.
                getIntent().putExtra("needsShowForcedAgreementDialog", false);
            }
        }
    }

    /**
     * Builds one chooser that offers a document picker filtered by the page's accepted types, plus
     * camera capture as an extra option. The choice returns to onActivityResult under
     * IMAGE_CHOOSER_REQUEST_CODE.
     */
    public void openFileChooser() {
        // Create the File where the photo should go
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A MediaStore row named after the current time in milliseconds (e.g. 1700000000000.jpg)
        // is inserted first, and the camera writes its photo into it. cameraImageUri is cleared
        // first and only set when a camera app resolves.
        cameraImageUri = null;
        if (takePictureIntent.resolveActivity(ResourceHelper.instance.context.getPackageManager()) != null) {
            ContentValues values = new ContentValues();
            long timeStamp = System.currentTimeMillis();
            String imageFileName = timeStamp + ".jpg";
            values.put(MediaStore.Images.Media.TITLE, imageFileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraImageUri = ResourceHelper.instance.context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
                fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);

        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, null);
        // The camera intent is added even when no camera app resolved; in that case it carries no
        // output URI.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {takePictureIntent});

        startActivityForResult(chooserIntent, IMAGE_CHOOSER_REQUEST_CODE);
    }

    @Override
    public void onButtonClicked(int requestCode, int button) {
        // Any code other than 200 sends the user to IntroductionActivity and closes this screen.
        // Every dialog built in this class passes 200.
        if (requestCode != 200) {
            startActivity(new Intent(this, IntroductionActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while getBackPageUrl returns a non-empty URL, and always during a
        // forced re-agreement, so the terms cannot be skipped with the back key. Otherwise the
        // screen finishes without calling super.
        String pageUrl = WebViewUtils.getBackPageUrl(this.webView);
        if (!TextUtils.isEmpty(pageUrl)) {
            return;
        }
        if (isForcedAgreement()) {
            return;
        }
        finish();
    }

    /**
     * Check if agreement page is forced page and has been passed by MainActivity
     * @return true if forced page else false
     */
    public final boolean  isForcedAgreement() {
        // The flag alone is not enough: the forced paths in the agree tap and in onStart read
        // generalList from the intent, so the extra must be there too.
        return getIntent().getBooleanExtra("forcedAgreement", false)
                && getIntent().hasExtra("generalList");
    }
}
