/*
 * Hosts a WebView page for subclasses that supply getInitialUrl(), adding once-per-day auto-login,
 * file upload with camera capture, custom-scheme navigation and per-page action bar changes.
 * onCreateView configures the WebView, picks either an auto-login URL or the initial URL, installs
 * a WebChromeClient for geolocation and file choosing, and finally installs the client from
 * createWebViewClient(). File upload runs as a chain: onShowFileChooser stores the callback,
 * camera then storage permission are requested in turn through onRequestPermissionsResult,
 * launchFileChooser starts a chooser, and onActivityResult hands the chosen Uri back. The fields
 * filePathCallback, fileChooserParams and cameraImageUri carry state between these steps, while
 * WebOverrideClient reads firstLoad, pendingUrl and progressBar.
 */
package net.velnebex.passport.android.fragment.common;

import app.util.AppUtils;
import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import app.api.request.ResponseCallback;
import app.autologin.AutoLoginRequest;
import app.util.LocaleConstants;
import app.util.BuildFlavor;
import app.prefs.PrefsHelper;
import app.text.link.WebViewUtils;
import app.webview.PageType;


import okhttp3.HttpUrl;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.velnebex.passport.android.AgreementActivity;
import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.PrepaidChargeFragment;
import net.velnebex.passport.android.view.helper.CustomNavHostFragment;

import org.json.JSONObject;

public abstract class WebFragment extends MujiBaseFragment implements
        AlertDialogFragment.ResultListener {

    /**
     * Request code of the non-cancelable failure dialog; onButtonClicked matches it to finish the
     * host activity.
     */
    public static final int PROCESSING_FAILED_DIALOG = 1005;
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1002;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1003;
    /**
     * Result code set on the host activity when the sign-in callback carries an id_token with a
     * matching state; the result intent holds the token under "id_token".
     */
    public static final int APPLE_SIGNIN_RESULT_CODE = 1004;
    /**
     * Default SharedPreferences key read to compare against the returned state; this class only
     * reads it, so it must be stored before the flow reaches the sign-in callback URL.
     */
    private static final String APPLE_SIGNIN_APPLE_STATE_KEY = "appleState";

    /**
     * Set to false by the first doUpdateVisitedHistory call, so the action bar is left as is for
     * the first page and changed only on later navigations.
     */
    public boolean firstLoad = true;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Pending upload callback from onShowFileChooser; each path of the file chooser chain hands it
     * a value or null so the page is not left waiting.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * MediaStore row created in advance as the camera output target; deleted again when the user
     * cancels or picks an existing file instead.
     */
    public Uri cameraImageUri;
    /**
     * URL to load once the current page has fully finished; onPageFinished consumes it only at
     * progress 100.
     */
    public String pendingUrl;
    public abstract String getInitialUrl();

    /**
     * Subclasses may override to supply their own client; onCreateView installs it as its last
     * setup step.
     */
    public WebViewClient createWebViewClient() {
        return new WebOverrideClient();
    }

    /**
     * The dialog targets this fragment with request code PROCESSING_FAILED_DIALOG, so its button
     * reaches onButtonClicked and finishes the activity; it cannot be dismissed with back.
     */
    public static void showProcessingFailedDialog(WebFragment inputFragment) {
        AlertDialogFragment alertMessageFragment =
                AlertDialogFragment.createWithTargetMessage(inputFragment, PROCESSING_FAILED_DIALOG, inputFragment.getString(R.string.processing_failed));
        alertMessageFragment.setCancelable(false);
        alertMessageFragment.display(inputFragment.getFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the file chooser result is handled; other request codes are ignored here.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (filePathCallback == null) return;

            // Cancel or failure: null tells the WebView the choice was cancelled, and the unused
            // camera placeholder row is removed.
            if (resultCode != Activity.RESULT_OK) {
                filePathCallback.onReceiveValue(null);
                if (cameraImageUri != null) getContext().getContentResolver().delete(cameraImageUri, null, null);
                return;
            }

            Uri uri;
            // A data Uri means an existing file was picked, so the camera placeholder is discarded
            // and only the picked Uri is returned.
            if (data != null && (uri = data.getData()) != null) {
                // Gallery Photo
                if (cameraImageUri != null) getContext().getContentResolver().delete(cameraImageUri, null, null);
                filePathCallback.onReceiveValue(new Uri[]{uri});
            } else {
                // No data Uri: the camera wrote to cameraImageUri, which handleFileResult returns,
                // or null if no placeholder was created.
                handleFileResult(data);
            }

            // Cleared so a late or repeated result with this request code returns early at the
            // null check.
            filePathCallback = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateWebLayout is overridable, but the layout it returns must contain R.id.webView and
        // R.id.progress_web_setting.
        View activityView = inflateWebLayout();

        webView = (WebView) activityView.findViewById(R.id.webView);
        // A plain client is set first; it is replaced by createWebViewClient() only after
        // progressBar is assigned, since the override client's callbacks use progressBar.
        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        AutoLoginRequest autoLoginRequest = new AutoLoginRequest(getContext());

        //If the day is different, an auto-login request is issued.
        final PrefsHelper instance = PrefsHelper.instance;
        // The date string has day precision, so comparing it with the stored value triggers
        // auto-login at most once per calendar day after a success.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", LocaleConstants.JAPAN);
        final String currentDate = sdf.format(new Date());
        final String oldDate = instance.getStringPref(getContext(), "last_date_auto_login");

        // A missing stored value never equals the formatted date, so a first run also issues the
        // auto-login request.
        if (!currentDate.equals(oldDate)) {
            autoLoginRequest.requestAutoLogin(
                    getInitialUrl(),
                    new ResponseCallback() {

                        @Override
                        public void onFailure(String error) {
                            // On failure the page falls back to the plain initial URL and the
                            // stored date is left unchanged, so the next view creation tries
                            // again.
                            AppUtils.log();
                            getInitialUrl();
                            AppUtils.log();
                            webView.loadUrl(getInitialUrl());
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            AppUtils.log();
                            // Only a successful response records today's date, using the
                            // application context because the callback may run after this
                            // fragment's context is gone.
                            webView.loadUrl(autoLoginRequest.getLoginUrl(response));
                            instance.putStringPref(MujiApplication.appContext, "last_date_auto_login", currentDate);
                        }

                        @Override
                        public void onErrorCode(int code) {
                            // An error code is treated like a failure: the initial URL is loaded
                            // and no date is stored.
                            AppUtils.log();
                            getInitialUrl();
                            AppUtils.log();
                            webView.loadUrl(getInitialUrl());
                        }
                    });
        } else {
            // Same day as the last successful auto-login: load the initial URL directly.
            webView.loadUrl(getInitialUrl());
        }

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to the requesting origin; false for retain means the grant is
                // not remembered for later requests.
                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                // Stored for launchFileChooser and onActivityResult, which run after the
                // permission requests return.
                WebFragment.this.filePathCallback = filePath;
                WebFragment.this.fileChooserParams = fileChooserParams;

                // Camera permission is requested first; its grant leads to ensureStoragePermission
                // from onRequestPermissionsResult, so both checks run before the chooser opens.
                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                } else {
                    ensureStoragePermission();
                }
                // Returning true tells the WebView this fragment now owns filePath and will call
                // onReceiveValue on it.
                return true;
            }
        });

        WebViewUtils.applyUserAgent(getContext(), webView);
        webView.getSettings().getUserAgentString();
        AppUtils.log();

        // Shown immediately; onPageFinished or onReceivedError hide it.
        progressBar = (ProgressBar) activityView.findViewById(R.id.progress_web_setting);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(createWebViewClient());

        // Hook for subclasses, called once the WebView and its clients are fully configured.
        onWebViewReady();

        return activityView;
    }


    @Override
    public void initViews() {
    }

    @Override
    public void onButtonClicked(int requestCode, int button) {
        // Only the processing-failed dialog ends the activity; buttons of other dialogs do nothing
        // here.
        if (requestCode == PROCESSING_FAILED_DIALOG) {
            getActivity().finish();
        }
    }

    /**
     * Second step of the permission chain; when storage permission is already held it opens the
     * chooser at once, otherwise the answer arrives in onRequestPermissionsResult.
     */
    public final void ensureStoragePermission() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            launchFileChooser();
        }
    }

    public View inflateWebLayout() {
        // Inflated without a parent; the fragment attaches the returned view itself.
        return getActivity().getLayoutInflater().inflate(R.layout.webview, null);
    }

    /**
     * Routes WebView navigations to app actions, updates the action bar per page type, supplies
     * HTTP auth credentials for some domains and manages the progress bar and pendingUrl.
     */
    public class WebOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads delegate so the newer request-based callback and the older
            // string-based one behave the same.
            return handleOverrideUrl(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return handleOverrideUrl(url);
        }

        /**
         * Checks run in a fixed order and the first match wins: custom-scheme hosts, tel links,
         * external links, PDF links, then the sign-in callback; true means the WebView must not
         * load the URL, false lets it load normally.
         */
        public final boolean handleOverrideUrl(String url) {
            AppUtils.log("[WebFragment]Start tryShouldOverrideUrlLoading");

            try {
                final URI urlCheck = new URI(url);
                AppUtils.log("[WebFragment]url:" + url);
                AppUtils.log("[WebFragment]uri.getScheme():" + urlCheck.getScheme());
                AppUtils.log("[WebFragment]url.getHost():" + urlCheck.getHost());

                // Deep link
                if ("mujipassport".equals(urlCheck.getScheme()) && "windowclose".equals(urlCheck.getHost())) {

                    if (WebFragment.this.getActivity() != null) {
                        // Inside MainActivity the page is a navigation destination, so it is
                        // closed by navigating up; in any other activity the whole activity is
                        // finished.
                        if (WebFragment.this.getActivity() instanceof MainActivity) {
                            final CustomNavHostFragment customNavHostFragment = (CustomNavHostFragment) WebFragment.this.getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                            customNavHostFragment.getNavController().navigateUp();
                            customNavHostFragment.getChildFragmentManager().popBackStack();
                        } else {
                            WebFragment.this.getActivity().finish();
                        }
                    }
                    return true;
                }

                // Scheme and host are compared exactly; this opens the prepaid charge screen in
                // ModalActivity, passing the fragment class as the "fragmentClass" extra.
                if ("mujipassport".equals(urlCheck.getScheme()) && "prepaidcharge".equals(urlCheck.getHost())) {
                    final Intent intent = new Intent(getContext(), ModalActivity.class);
                    intent.putExtra("fragmentClass", PrepaidChargeFragment.class);
                    startActivity(intent);
                    return true;
                }
            } catch (URISyntaxException e) {
                // An unparseable URL only skips the custom-scheme checks; the string-based checks
                // below still run.
                AppUtils.log();

                e.getLocalizedMessage();
                AppUtils.logException(e);
            }

            // handle `tel` links
            if (url.startsWith("tel:")) {
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                // Without an app that can dial, the link is still consumed so the WebView does not
                // try to load it.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
                return true;
            }
            // handle external links
            if (AppUtils.isExternalUrl(url)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no app handles the external link, an error dialog is shown instead and the
                // WebView still does not load it.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    AlertDialogFragment.createWithMessage(getString(R.string.processing_failed))
                            .display(getFragmentManager());
                }
                return true;
            }

            // handle .pdf links
            if (url.endsWith(".pdf")) {
                // The check is on the end of the whole URL string.
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW)
                        .setDataAndType(
                                Uri.parse(url),
                                "application/pdf");

                // Without a PDF viewer app, the URL is inserted into the viewer URL resource and
                // opened as HTML instead.
                if (browserIntent.resolveActivity(getContext().getPackageManager()) == null) {
                    String viewerUrl = AppUtils.buildUrl(getString(R.string.third_party_web_url_pdf_viewer, url), null);
                    browserIntent = new Intent(
                            Intent.ACTION_VIEW)
                            .setDataAndType(
                                    Uri.parse(viewerUrl),
                                    "text/html");
                }
                startActivity(browserIntent);
                return true;
            }

            // This prefix check is case-sensitive and runs after tel, external and PDF handling.
            if (url.startsWith("mujipassport://signInWithApple")) {
                // HttpUrl.get accepts only http and https, so the custom scheme is swapped to
                // https to let it parse the query string.
                url = url.replaceFirst("mujipassport", "https");
                final HttpUrl query = HttpUrl.get(url);
                final HashMap<String, String> queryMap = new HashMap<>();
                int keyValueCount = query.querySize();
                // Parameters are copied into a map; a repeated name keeps its last value.
                for (int i = 0; i < keyValueCount; i++) {
                    queryMap.put(query.queryParameterName(i), query.queryParameterValue(i));
                    AppUtils.log();
                }
                // Any server_error parameter skips both branches and ends at the failure dialog
                // below.
                if (!queryMap.containsKey("server_error")) {
                    if (queryMap.containsKey("error")) {
                        // Alert the existence of error response
                        String state = queryMap.get("state");
                        // An error with a matching state is treated as a user cancel: the activity
                        // finishes with no dialog. A mismatched or missing state falls to the
                        // failure dialog.
                        if (!TextUtils.isEmpty(state)) {
                            // An absent stored state becomes the empty string; since state was
                            // checked to be non-empty, it can then never match.
                            String appState = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(APPLE_SIGNIN_APPLE_STATE_KEY, "");
                            if (appState == null || appState.equals("")) {
                                appState = "";
                            }
                            // state must matches to what we generated
                            //noinspection ConstantConditions
                            if (state.equals(appState)) {
                                // don't retry if user canceled the operation
                                getActivity().finish();
                                return true;
                            }
                        }
                    } else {
                        String authorizationCode = queryMap.get("id_token");
                        String state = queryMap.get("state");
                        // Both id_token and state are required; if either is missing or empty,
                        // control reaches the failure dialog.
                        if (!TextUtils.isEmpty(authorizationCode) && !TextUtils.isEmpty(state)) {
                            String appState = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(APPLE_SIGNIN_APPLE_STATE_KEY, "");
                            if (appState == null || appState.equals("")) {
                                appState = "";
                            }
                            // state must matches to what we generated
                            //noinspection ConstantConditions
                            if (state.equals(appState)) {
                                // The token goes back to the calling activity through the result
                                // intent under "id_token", with APPLE_SIGNIN_RESULT_CODE as the
                                // result code.
                                Intent intent = new Intent();
                                intent.putExtra("id_token", authorizationCode);
                                getActivity().setResult(APPLE_SIGNIN_RESULT_CODE, intent);
                                getActivity().finish();
                                return true;
                            } else {
                                String appStateCheck = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(APPLE_SIGNIN_APPLE_STATE_KEY, "");
                                if (appStateCheck != null) {
                                    appStateCheck.equals("");
                                }
                            }
                        }
                    }
                }
                // Reached by every sign-in callback outcome that did not return above, for example
                // a server_error, a state mismatch or a missing token.
                showProcessingFailedDialog(WebFragment.this);
                return true;
            } else {
                // Any other URL is loaded by the WebView itself.
                return false;
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            // Navigation may be reported after the fragment is detached; without a context the
            // page type cannot be resolved.
            if (getContext() == null) {
                return;
            }

            final int pageType = WebViewUtils.resolvePageType(getContext(), url);
            if (firstLoad) {
                // The first history entry only clears the flag, leaving the action bar as set up
                // by the host.
                firstLoad = false;
            } else if (getActivity() instanceof AgreementActivity) {
                // Agreement screens keep their action bar unchanged on every navigation.
                AppUtils.log();

            } else if (PageType.ProductDetail.getType() == pageType) {
                // Detail pages get back, share and close buttons; the share uses the current url
                // with an empty title.
                AppUtils.log();
                hideActionBarViews();
                showBackButton();
                showShareButton("", url);
                showCloseButton();
            } else if (PageType.OtherDetail.getType() == pageType) {
                AppUtils.log();
                hideActionBarViews();
                showBackButton();
                showShareButton("", url);
                showCloseButton();
            } else if (PageType.ProductList.getType() == pageType) {
                // Product lists restore the action bar; any other page type resets its layout
                // instead.
                AppUtils.log();
                resetActionBar();
            } else {
                AppUtils.log();
                resetActionBarLayout();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    final String description, final String failingUrl) {
            AppUtils.log("[WebFragment]Start onReceivedError");
            AppUtils.log("[WebFragment]failingUrl:" + failingUrl);
            // The failed page is replaced by a blank page so the failed content is not left
            // showing under the dialog.
            webView.loadUrl("about:blank");
            AlertDialogFragment.createWithTitle(getString(R.string.network_error), getString(R.string.network_error_description))
                    .display(getFragmentManager());
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Auth is answered only when the initial URL contains one of the configured domain
            // patterns.
            boolean isAuthed = false;

            WebFragment webFragmnet = WebFragment.this;
            String.valueOf(webFragmnet.getInitialUrl().contains(webFragmnet.getString(R.string.matcher_pattern_url_stage_ec_domain)));
            AppUtils.log();

            // Non-production builds authenticate on the dev and stage EC domains
            if (!"production".equals(BuildFlavor.PRODUCTION.getFlavor())) {
                if (webFragmnet.getInitialUrl().contains(getString(R.string.matcher_pattern_url_dev_ec_domain))) {
                    isAuthed = true;
                } else if (webFragmnet.getInitialUrl().contains(getString(R.string.matcher_pattern_url_stage_ec_domain))) {
                    isAuthed = true;
                }
            }
            // The stage hotel domain authenticates in every build
            if (!isAuthed && webFragmnet.getInitialUrl().contains(getString(R.string.matcher_pattern_url_stage_hotel_domain))) {
                isAuthed = true;
            }

            // Credentials are given only when the challenging host equals the host of
            // getInitialUrl(), ignoring case; other hosts, a null host, or an unmatched domain go
            // to the default handling.
            if (isAuthed && host != null && host.equalsIgnoreCase(Uri.parse(webFragmnet.getInitialUrl()).getHost())) {
                String id = "";
                String pass = "";
                // Credentials are chosen by the initial URL's domain: stage EC first, then stage
                // hotel, otherwise the basic pair, which is reached only when the dev EC pattern
                // matched.
                if (WebFragment.this.getInitialUrl().contains(getString(R.string.matcher_pattern_url_stage_ec_domain))) {
                    id = getString(R.string.webview_test_basic_id);
                    pass = webFragmnet.getString(R.string.webview_test_basic_pass);
                } else if (WebFragment.this.getInitialUrl().contains(getString(R.string.matcher_pattern_url_stage_hotel_domain))) {
                    id = getString(R.string.hotel_auth_id);
                    pass = webFragmnet.getString(R.string.hotel_auth_password);
                } else {
                    id = getString(R.string.basic_auth_id);
                    pass = webFragmnet.getString(R.string.basic_auth_password);
                }
                handler.proceed(id, pass);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();
            AppUtils.log();
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            // Runs on every finished page, before the detach check below.
            clearAutoLoginOnError(getContext(), url);

            // Skipped when the fragment is detached or its view destroyed, since progressBar and
            // webView belong to that view.
            if (getActivity() != null && getView() != null) {
                if (pendingUrl != null) {
                    // A pending URL is loaded only at full progress; otherwise it stays set for a
                    // later onPageFinished.
                    if (webView.getProgress() == 100) {
                        webView.loadUrl(pendingUrl);
                        pendingUrl = null;
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown on every page start, including loads started from pendingUrl.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Third step of the chain; it requires fileChooserParams from onShowFileChooser to be
     * non-null.
     */
    public void launchFileChooser() {
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImageUri = null;
        // A MediaStore row is created only when a camera app exists; otherwise cameraImageUri
        // stays null and a camera result returns null via handleFileResult.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // The title is the current time in milliseconds followed by .jpg.
            String title = System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraImageUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }

        Intent selectPictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        selectPictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type is narrowed by the page's accept types through EXTRA_MIME_TYPES.
        selectPictureIntent.setType("*/*");

        selectPictureIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());
        // Multiple selection is offered only when the page requested MODE_OPEN_MULTIPLE.
        selectPictureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);

        Intent chooserIntent = Intent.createChooser(selectPictureIntent, null);
        // The camera intent is offered next to the content picker as an extra entry in the
        // chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

        startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
    }

    /**
     * Returns true when a Uri was delivered; onActivityResult ignores the return value. It relies
     * on filePathCallback being non-null.
     */
    public final boolean handleFileResult(Intent data) {
        if (data != null && data.getData() != null) {
            cameraImageUri = data.getData();
        }
        // otherwise cameraImageUri remains as is for the camera case

        if (cameraImageUri != null) {
            filePathCallback.onReceiveValue(new Uri[]{cameraImageUri});
            return true;
        } else {
            filePathCallback.onReceiveValue(null);
            return false;
        }
    }

    public void onWebViewReady() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Camera grant continues to the storage check; denial shows an alert and cancels the
        // page's file request with null.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ensureStoragePermission();
            } else {
                showAlertDialog(getString(R.string.error_camera_permission));
                filePathCallback.onReceiveValue(null);
            }
        } else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // Storage grant opens the chooser; denial shows an alert and cancels the request with
            // null.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchFileChooser();
            } else {
                showAlertDialog(getString(R.string.error_storage_permission));
                filePathCallback.onReceiveValue(null);
            }
        }
    }

}
