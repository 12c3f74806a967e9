/*
 * Shows the SNS account-restore web page in a WebView and turns the page's custom-scheme links
 * into app actions. onCreateView reads the stored barcode number and app auth key, hashes the key
 * (or a built-in first salt) with a seconds timestamp, and loads the page with those values as
 * request headers. RestoreWebViewClient intercepts navigation: it closes the screen, opens prepaid
 * charge, dials, hands external links to other apps, or pulls restore parameters from the URL and
 * passes them to restoreAccount, which posts them to the restore API. Page file inputs go through
 * onShowFileChooser, openFileChooser, onActivityResult and handleFileResult, which share
 * filePathCallback and cameraImageUri. guestMode decides whether leaving finishes the activity or
 * pops the back stack.
 */
package net.velnebex.passport.android.fragment.other;

import app.util.AppUtils;
import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;


import app.api.request.AccountApi;
import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.text.link.WebViewUtils;
import app.login.RestoreSnsCallback;
import app.util.BuildFlavor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.PrepaidChargeFragment;

/**
 * Implements AlertDialogFragment.ResultListener so that button presses in dialogs created with
 * this fragment as target come back through onButtonClicked.
 */
public class RestoreSNSFragment extends MujiBaseFragment implements AlertDialogFragment.ResultListener {
    public WebView webView = null;
    /**
     * Set by onShowFileChooser. The page's file input stays pending until a value or null is
     * passed to it, so every chooser path must answer it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Kept from the last onShowFileChooser call so that openFileChooser can read the accepted MIME
     * types and the single or multiple mode.
     */
    public WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * The same code starts the chooser in openFileChooser and is checked in onActivityResult.
     */
    private static final int REQUEST_SELECT_FILE = 1;
    /**
     * MediaStore row created before the camera is offered, so the camera has a target to write to.
     * It is deleted whenever the result turns out not to be a photo.
     */
    public Uri cameraImageUri;

    /**
     * True only when neither a barcode number nor an auth key is stored. Both close paths use it
     * to choose between finishing the activity and popping the back stack.
     */
    public boolean guestMode;
    public ProgressBar progressBar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the file-chooser result is handled here. A null callback means the request was
        // already answered, so the result is ignored.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (filePathCallback == null) {
                return;
            }
            // On cancel, null is passed so that the page can open a chooser again, and the empty
            // camera row is removed.
            if (resultCode != Activity.RESULT_OK) {
                filePathCallback.onReceiveValue(null);
                if (cameraImageUri != null) {
                    getContext().getContentResolver().delete(cameraImageUri, null, null);
                }
                return;
            }
            Uri intentUri;
            // A content pick returns its URI in data. A camera capture written to EXTRA_OUTPUT
            // usually returns no data URI, so it falls through to handleFileResult.
            if (data != null && (intentUri = data.getData()) != null) {
                if (cameraImageUri != null) {
                    getContext().getContentResolver().delete(cameraImageUri, null, null);
                }
                filePathCallback.onReceiveValue(new Uri[]{intentUri});
            } else {
                this.handleFileResult(data);
            }
            // Cleared so that a later result cannot answer a file request that has already been
            // answered.
            filePathCallback = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.webview, null);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_web_setting);progressBar.setVisibility(View.VISIBLE);


        webView = (WebView)view.findViewById(R.id.webView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Also drives the progress bar, the network-error handling and the interception of custom
        // URLs.
        webView.setWebViewClient(new RestoreSNSFragment.RestoreWebViewClient());
        WebViewUtils.applyUserAgent(getContext(),webView);
        // The back key steps back through the page history while there is history. Only ACTION_UP
        // is handled, so one press moves back exactly one page.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(webView  == null) return false;
                else if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });


        HashMap<String, String> headerMap = new HashMap<>();

        String barcodeNo = "";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Missing barcode falls back to the empty string, which together with an empty auth key
        // marks guest mode.
        barcodeNo = pref.getString("barcodeNo", "");
        if (barcodeNo == null || barcodeNo.equals("")) barcodeNo = "";

        // Whole seconds, sent as app_timestamp and also hashed into app_auth_key so both headers
        // describe the same moment.
        long timestamp = System.currentTimeMillis() / 1000L;

        String salt = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("app_auth_key", "");
        if (salt == null || salt.equals("")) salt = "";
        // Guest mode is decided before the salt is replaced below, so the fallback salt never
        // turns a guest into a signed-in user.
        guestMode = barcodeNo.isEmpty() && salt.isEmpty();
        // With no stored credentials, the first_salt string resource stands in as the key to hash.
        if(barcodeNo.isEmpty() && salt.isEmpty()){
            salt = getString(R.string.first_salt);
        }

        String appAuth = AuthParams.hashAuthKey(salt,timestamp);

        headerMap.put("barcode_no",barcodeNo);
        headerMap.put("app_auth_key",appAuth);
        headerMap.put("app_timestamp", String.valueOf(timestamp));

        String url = AppUtils.buildUrl(getString(R.string.url_corporate_domain_non_dev), getString(R.string.web_url_restore_sns), true);
        AppUtils.log();

        AppUtils.log();

        AppUtils.log();

        AppUtils.log();
        // WebView sends these extra headers only with this first request, not with later
        // navigations inside the page.
        webView.loadUrl(url, headerMap);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                RestoreSNSFragment.this.filePathCallback = filePathCallback;
                RestoreSNSFragment.this.fileChooserParams = fileChooserParams;
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1002);
                } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
                } else {
                    RestoreSNSFragment.this.openFileChooser();
                    // Returning true keeps the callback open; onActivityResult answers it once the
                    // chooser closes.
                    return true;
                }
                filePathCallback.onReceiveValue(null);
                RestoreSNSFragment.this.filePathCallback = null;
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to whichever origin asks, and passes false so the grant is not
                // remembered for later requests.
                callback.invoke(origin, true, false);
            }
        });
        // The activity's back button leaves only when WebViewUtils.getBackPageUrl returns empty;
        // otherwise this handler does nothing.
        getActivity().findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(WebViewUtils.getBackPageUrl(webView))) {
                    if(guestMode)
                        getActivity().finish();
                    else{
                        getFragmentManager().popBackStack();
                    }
                }
            }
        });
        // The close button leaves at once, whatever page history the WebView holds.
        getActivity().findViewById(R.id.actionbar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(guestMode)
                    getActivity().finish();
                else{
                    getFragmentManager().popBackStack();
                }
            }
        });

        return view;
    }

    /**
     * Builds a chooser whose main choice is ACTION_GET_CONTENT, with the camera offered as an
     * extra initial intent. It relies on fileChooserParams having been set by onShowFileChooser.
     */
    public void openFileChooser() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Reset so that an earlier photo row is never mistaken for this request's target.
        cameraImageUri = null;
        // A MediaStore row is created only when a camera app exists; otherwise cameraImageUri
        // stays null and the camera intent carries no output.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // The millisecond clock plus ".jpg" gives each capture its own title.
            String fileName = System.currentTimeMillis() + ".jpg";
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.Media.TITLE, fileName);
            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraImageUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType("*/*");
        getContentIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());
        // Multiple selection is allowed only when the page's input asks for MODE_OPEN_MULTIPLE.
        getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        Intent chooserIntent = Intent.createChooser(getContentIntent, null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
        startActivityForResult(chooserIntent, REQUEST_SELECT_FILE);
    }

    /**
     * Delivers one of three outcomes to filePathCallback: several ClipData items, one data URI, or
     * the camera photo. Returns true when at least one URI was delivered and false when null was
     * passed.
     */
    public final boolean handleFileResult(Intent intent) {
        // Multi-select case. For example, three picked files give a three-element array in
        // ClipData order, and the unused camera row is deleted.
        if (intent != null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
            Uri[] uris = new Uri[intent.getClipData().getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = intent.getClipData().getItemAt(i).getUri();
            }
            if (cameraImageUri != null) {
                getContext().getContentResolver().delete(cameraImageUri, null, null);
            }
            filePathCallback.onReceiveValue(uris);
            return true;
        }
        Uri results = null;
        if (intent != null && intent.getData() != null) {
            results = intent.getData();
        } else {
            // With no data URI, the result is taken to be the camera photo written to the row made
            // in openFileChooser.
            results = cameraImageUri;
        }
        // cameraImageUri now holds the URI that was delivered, or null.
        cameraImageUri = results;
        if (results != null) {
            filePathCallback.onReceiveValue(new Uri[]{results});
            return true;
        } else {
            // Neither a pick nor a camera row exists, so null cancels the page's request.
            filePathCallback.onReceiveValue(null);
            return false;
        }
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        showBackButton();
        showCloseButton();
    }

    public class RestoreWebViewClient extends WebViewClient {
        /**
         * Only read in onPageFinished. While it is null, each finished page hides the progress bar
         * and moves focus into the page.
         */
        public Handler loadingHandler = null;

        @Override
        public void onPageFinished(WebView view, String url) {

            // Clear Auto Login State
            clearAutoLoginOnError(getContext(), url);
            if (loadingHandler == null) {
                progressBar.setVisibility(View.GONE);
                view.requestFocus(View.FOCUS_DOWN);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with an empty document, so WebView's built-in error page is
            // not shown under the alert.
            webView.loadDataWithBaseURL(null, "<html><head></head><body></body></html>", "text/html", "UTF-8", null);

            // The alert needs an attached fragment for its strings and fragment manager.
            if (!isDetached()) {
                showAlertDialogWithTitle(getString(R.string.network_error), getString(R.string.network_error_description));
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            AppUtils.log();
            try {
                URI uri = new URI(url);
                if (uri.getScheme().equals("mujipassport")) {  //for detect event url from web
                    if (uri.getHost().equals("windowclose")) {
                        if (getActivity() != null)
                            getActivity().finish();
                        return true;
                    }else if(uri.getHost().equals("prepaidcharge")) {
                        Intent intent = new Intent(getContext(), ModalActivity.class);
                        intent.putExtra("fragmentClass", PrepaidChargeFragment.class);
                        startActivity(intent);
                        return true;
                    }
                }
            } catch (URISyntaxException use) {
                AppUtils.log();
                use.getLocalizedMessage();
            }
            // ACTION_DIAL only fills in the number in a dialer. True is returned even without a
            // dialer, so the WebView never tries to load the tel: URL.
            if (url.startsWith("tel:")){

                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                if(intent.resolveActivity(getContext().getPackageManager()) != null){
                    startActivity(intent);
                }
                else{
                    //電話アプリがない場合は何もしない
                }
                return true;
            }
            else  if(AppUtils.isExternalUrl(url)){ // external URLs are opened in another app
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if(intent.resolveActivity(getActivity().getPackageManager()) != null){
                    startActivity(intent);
                }
                else{
                    // Shown when no installed app can open the external link.
                    AlertDialogFragment.createWithMessage(getString(R.string.processing_failed)).display(getFragmentManager());
                }
                return true;
            }
            else if (url.startsWith("mujipassport")) {  //for detect event url from web

                String barcodeNo = null;
                String barcodePin = null;
                String restoreType = null;
                String restoreId = null;
                String restoreKey = null;

                try {
                    URI uri = new URI(url);
                    if (uri.getQuery() != null) {
                        // getQuery returns the decoded query. For example,
                        // "restoreType=a&restoreId=5&restoreKey=k" sets those three values. A pair
                        // without "=" or with an empty value is skipped, and any text after a
                        // second "=" is dropped.
                        String[] pairs = uri.getQuery().split("&");
                        for (String pair : pairs) {
                            AppUtils.log();
                            String[] content = pair.split("=");
                            if (content.length < 2) continue;
                            if (content[0].equals("barcodeNo")) {
                                barcodeNo = content[1];
                            } else if (content[0].equals("barcodePin")) {
                                barcodePin = content[1];
                            } else if(content[0].equals("restoreType")){
                                restoreType = content[1];
                            } else if(content[0].equals("restoreId")){
                                restoreId = content[1];
                            } else if(content[0].equals("restoreKey")) {
                                restoreKey = content[1];
                            }

                        }
                    }
                } catch (URISyntaxException use) {
                    AppUtils.log();
                    AppUtils.log();
                    use.getLocalizedMessage();
                }
                AppUtils.log();
                 // All three restore values are needed. Otherwise an error dialog with index 2 is
                 // shown, and its button leads to onButtonClicked going back.
                 if(restoreType != null && restoreId != null && restoreKey != null){
                    restoreAccount(RestoreSNSFragment.this, restoreType,restoreId,restoreKey);

                }else{
                     AlertDialogFragment.createWithTarget(RestoreSNSFragment.this, 2, getString(R.string.restore_failed_account_error), getString(R.string.restore_failed_account_error_description))
                             .display(getFragmentManager());
                }
                return true;
            } else {
                // Any other http or https URL is left to the default client, so it loads inside
                // this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the WebView's timers and media in step with the fragment's resume and pause.
        if(webView != null){
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if(webView != null){
            webView.onPause();
        }
        super.onPause();
    }
    @Override
    public void onButtonClicked(int index, int result) {
        if (index == 1) {
            getActivity().setResult(410, new Intent());
            getActivity().finish();
        }else{
            getActivity().onBackPressed();
        }
    }

    /**
     * Static so that it can be called from the inner client with the fragment passed in. It builds
     * the restore request and hands the response to a RestoreSnsCallback that holds the fragment.
     */
    public static void restoreAccount(RestoreSNSFragment self, String restoreType,String restoreId, String restoreKey) {
        AccountApi accountApi = new AccountApi(self.getActivity());
        RestoreSnsCallback callback = new RestoreSnsCallback(self, accountApi);
        // created only for its side effects
        new AuthParams(accountApi.appContext);
        RequestParams params = new RequestParams();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext);
        String barcodeNo = pref.getString("barcodeNo", "");
        if (barcodeNo == null || barcodeNo.equals("")) barcodeNo = "";

        if(!barcodeNo.isEmpty()){
            barcodeNo = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext).getString("barcodeNo","");
            if (barcodeNo == null || barcodeNo.equals("")) barcodeNo = "";
        }

        String salt = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext).getString("app_auth_key", "");
        if (salt == null || salt.equals("")) salt = "";
        // The same salt rule as onCreateView: with no stored key, the first_salt resource is
        // hashed instead.
        if(salt.isEmpty()){
            salt = AuthParams.appContext.getString(R.string.first_salt);
        }else{
            salt = PreferenceManager.getDefaultSharedPreferences(AuthParams.appContext).getString("app_auth_key", "");
            if (salt == null || salt.equals("")) salt = "";
        }

        // Uses AuthParams.timestampSeconds instead of reading the clock again, and sends that same
        // value as app_timestamp, so the hash and the timestamp match.
        String appAuth = AuthParams.hashAuthKey(salt,AuthParams.timestampSeconds);

        // The body key is barcodeNo here, while the page header in onCreateView is named
        // barcode_no.
        params.map.put("barcodeNo", barcodeNo);
        params.map.put("app_auth_key", appAuth);
        params.map.put("app_timestamp", String.valueOf(AuthParams.timestampSeconds));
        params.map.put("restoreType", restoreType);
        params.map.put("restoreId", restoreId);
        params.map.put("restoreKey", restoreKey);
        // The API host comes from url_corporate_domain, while the page itself was loaded from
        // url_corporate_domain_non_dev.
        accountApi.execute(AppUtils.buildUrl(
                MujiApplication.appContext.getString(R.string.url_corporate_domain),
                MujiApplication.appContext.getString(R.string.api_restore_account)
                ), callback, params, false);
    }
}
