/*
 * Hosts a WebView that loads a login or account-unlink page, sends a barcode number, a hashed auth
 * key and a timestamp with the request, and watches navigations for custom-scheme URLs. Those URLs
 * close the activity, open the prepaid charge screen, or report a result. A result goes to the
 * target fragment through onResultReceived when the host is ModalActivity, or to the activity
 * through setResult, and the screen then backs out. A file input in the page starts a chain:
 * camera permission, then storage permission, then a chooser offering gallery and camera, and
 * finally onActivityResult returns the Uri to the page. filePathCallback, fileChooserParams and
 * cameraImageUri are shared along that chain and are first set by onShowFileChooser.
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
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;


import app.api.request.ResponseCallback;
import app.api.auth.AuthParams;
import app.autologin.AutoLoginRequest;
import app.prefs.PrefsHelper;
import app.util.BuildFlavor;
import app.util.LocaleConstants;
import app.text.link.WebViewUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.SnsConnectAlreadyDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.fragment.web.GeneralWebFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.PrepaidChargeFragment;

import org.json.JSONObject;

/**
 * ログインのViewです.
 */
public class LoginFragment extends MujiBaseFragment implements SnsConnectAlreadyDialogFragment.AlreadyConnectListener {

    /**
     * Shown on every page start. onPageFinished hides it only when no delayed login_done step is
     * pending; otherwise the delayed runnable hides it.
     */
    public ProgressBar progressBar;
    public WebView webView = null;

    /**
     * Starts empty and is set only for login types 2 and 6. Any other type loads this empty
     * string.
     */
    public String url = "";
    /**
     * Taken from the arguments when present, otherwise null. It is echoed back in every result
     * Intent.
     */
    public String snsLinkage;
    /**
     * WebView.loadUrl(String, Map) sends this map as additional HTTP request headers, not as a
     * form body.
     */
    public HashMap<String, String> postParams;
    /**
     * Set by onShowFileChooser and answered with a Uri array or null once the permission and
     * chooser steps finish.
     */
    public ValueCallback<Uri[]> filePathCallback; // カメラ・ギャラリー対応で使用
    /**
     * MediaStore row created before the chooser opens so a camera app can write into it. It is
     * deleted when the user cancels or picks a file instead.
     */
    public Uri cameraImageUri;                    // カメラ用の画像Uri
    /**
     * Read by startFileChooser for the page's accept types and for whether multiple selection is
     * allowed.
     */
    public WebChromeClient.FileChooserParams fileChooserParams;   // FileChooserの input accept属性でで受け取ったパラメータ格納用

    /**
     * Reads the arguments, configures the WebView, picks the URL, builds the headers, loads the
     * page directly or through auto-login, and wires the activity's back and close buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.webview, null);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_web_setting);
        progressBar.setVisibility(View.VISIBLE);

        // Default 0 matches no case below, so url stays empty.
        int loginType = getArguments().getInt("login_type", 0);
        if (getArguments().containsKey("snsLinkage")) {
            snsLinkage = getArguments().getString("snsLinkage");
        }

        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Installed before any load, so custom-scheme links are intercepted from the first page
        // on.
        webView.setWebViewClient(new LoginWebViewClient());
        final String version = AppUtils.getVersionName(getContext());
        // Appends the app's version name to the WebView user agent.
        WebViewUtils.appendUserAgentSuffix(webView, version);

        // Type 2 builds the SNS login URL on the non-dev corporate domain, and type 6 builds the
        // net store unlink URL.
        switch (loginType) {
            case 2:
                url = AppUtils.buildUrl(getString(R.string.url_corporate_domain_non_dev),
                        getString(R.string.web_url_login_sns), true);
                break;
            case 6:
                url = AppUtils.buildUrl(getString(R.string.url_corporate_domain),
                        getString(R.string.web_url_unlink_net_store), true);
                break;
        }

        // バックキー対応
        webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacts only on ACTION_UP, so one press moves back one page. When there is no
                    // history it returns false and the key falls through to the activity.
                    if (webView != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                    return false;
                }
            });

        // Web(server)側へデータ送信
        postParams = new HashMap<String, String>();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Sent as an empty string when no barcode number is stored.
        String barcodeNo = pref.getString("barcodeNo", "");
        if (barcodeNo == null || barcodeNo.equals("")) {
            barcodeNo = "";
        }

        // Seconds since the epoch; for example 12,345 ms becomes 12.
        long timestamp = System.currentTimeMillis() / 1000L;
        // The stored key is used as the salt. When it is empty, the bundled first_salt resource is
        // used instead.
        String first_salt = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("app_auth_key", "");
        if (first_salt == null || first_salt.equals("")) {
            first_salt = "";
        }

        // 初回ソルト キーが無い場合はデフォルト値を設定
        if (first_salt.isEmpty()) {
            first_salt = getString(R.string.first_salt);
        }

        // The same timestamp value is sent below as app_timestamp, so the hash and the timestamp
        // describe one moment.
        String hash = AuthParams.hashAuthKey(first_salt, timestamp);
        String finalAuthKey = hash;

        postParams.put("barcode_no", barcodeNo);
        postParams.put("app_auth_key", finalAuthKey);
        postParams.put("app_timestamp", String.valueOf(timestamp));

        // 自動ログイン対応
        final AutoLoginRequest autoLoginRequest = new AutoLoginRequest(getContext());
        final PrefsHelper prefs = PrefsHelper.instance;
        // Today's date in yyyy/MM/dd form. It is compared with last_date_auto_login so the
        // auto-login request runs at most once per day, and only for type 6.
        final String formattedDate = new SimpleDateFormat("yyyy/MM/dd", LocaleConstants.JAPAN)
                               .format(new Date());
        // Any type other than 6, or a type 6 open already done today, loads the URL directly with
        // the headers.
        if (loginType != 6 || formattedDate.equals(prefs.getStringPref(getContext(), "last_date_auto_login"))) {
            webView.loadUrl(url, postParams); // 同日に自動ログイン済みの場合は通常ロード
        } else {
            // その日初回の場合は自動ログイン用のURLを取得してロード
            autoLoginRequest.requestAutoLogin(url, new ResponseCallback() {
                    @Override
                    public void onErrorCode(int errorCode) {

                        AppUtils.log();
                        AppUtils.log();
                        webView.loadUrl(url, postParams);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                        AppUtils.log();

                        // This load passes no header map, unlike the fallback loads.
                        webView.loadUrl(autoLoginRequest.getLoginUrl(response));
                        prefs.putStringPref(MujiApplication.instance, "last_date_auto_login", formattedDate);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        AppUtils.log();
                        AppUtils.log();
                        webView.loadUrl(url, postParams);
                    }
                });
        }

        AppUtils.log();
        AppUtils.log();
        AppUtils.log();
        AppUtils.log();

        // JavaScript・位置情報の有効化とファイル選択対応
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            // ファイル選択対応
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LoginFragment.this.filePathCallback = filePathCallback;
                LoginFragment.this.fileChooserParams = fileChooserParams;

                // カメラパーミッションの確認・リクエスト
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1002 routes the answer to the camera branch of
                    // onRequestPermissionsResult, which then continues to the storage check.
                    requestPermissions(new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_FILE_MANAGER_ACCESS_1);

                } else {
                    // カメラ有効だが、ギャラリーアクセスの権限が無い場合はそれをリクエスト
                    checkStoragePermission();
                }
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin without storing the decision.
                callback.invoke(origin, true, false);
            }
        });

        // 戻るボタン
        getActivity().findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fragment is popped only when this returns an empty URL; a non-empty result
                // keeps the screen.
                String goBackUrl = WebViewUtils.getBackPageUrl(webView);
                // 戻り先のURLが空の場合のみバックスタックを戻す
                if (TextUtils.isEmpty(goBackUrl)) {
                    getFragmentManager().popBackStack();
                }
            }
        });


        // 閉じるボタン
        getActivity().findViewById(R.id.actionbar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops unconditionally, regardless of WebView history.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    /**
     * Both static helpers only call clearCookies on the given fragment. Each is used right before
     * web storage is wiped.
     */
    public static void resetAfterNetLogin(LoginFragment loginfragment) {
        loginfragment.clearCookies();
    }

    public static void resetAfterDisconnect(LoginFragment loginfragment) {
        loginfragment.clearCookies();
    }

    /**
     * Inner class, so it reads and writes the fragment's progressBar, snsLinkage and activity
     * directly.
     */
    public class LoginWebViewClient extends WebViewClient {

        /**
         * Non-null only between a login_done link and its delayed runnable. onPageFinished checks
         * it to keep the progress bar visible during the wait.
         */
        public Handler delayHandler = null;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            AppUtils.log();

            // windowclose起動
            try {
                URI uri = new URI(url);
                // windowclose finishes the whole activity rather than popping this fragment.
                if (uri.getScheme().equals("mujipassport")
                    && uri.getHost().equals("windowclose")) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return true;
                } else if (uri.getScheme().equals("mujipassport") && uri.getHost().equals("prepaidcharge")) {
                    // ModalActivity receives the fragment class to show through the fragmentClass
                    // extra.
                    Intent intent = new Intent(getContext(), ModalActivity.class);
                    intent.putExtra("fragmentClass", PrepaidChargeFragment.class);
                    startActivity(intent);
                    return true;
                }
            } catch (URISyntaxException e1) {
                AppUtils.log();
                e1.getLocalizedMessage();
            }

            // 電話のリンクタップ
            if (url.startsWith("tel:")) {
                // Opens the dialer with the number filled in. When no dialer resolves, the link is
                // still consumed and nothing happens.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
                return true;
            } else if (AppUtils.isExternalUrl(url)) {
                // 外部ドメイン/リンクの場合は暗黙的インテントでブラウザ起動
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Opens the external URL in another app, or shows an error dialog when no app can
                // handle it.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    AlertDialogFragment.createWithMessage(getString(R.string.processing_failed)).display(getFragmentManager());
                }
                return true;
            }

            // The query is split on & and each pair on =, so ?login_done=net&x=1 gives the pairs
            // [login_done, net] and [x, 1].
            if (url.startsWith("mujipassport")) {

                String[] params;
                try {
                    URI uri = new URI(url);

                    String uriQuery = uri.getQuery();
                    if (uriQuery != null) {
                        params = uriQuery.split("&");
                        for (String p : params) {
                            AppUtils.log();
                            final String[] parts = p.split("=");
                            // login_done with value net also clears cookies and all WebStorage
                            // data. Other values skip that reset and go straight to the delayed
                            // result.
                            if (parts[0].equals("login_done")) {

                                // NETログインの場合は前回の状態をリセット
                                if (parts[1].equals("net")) {

                                    resetAfterNetLogin(LoginFragment.this);

                                    // WebStorageデータを消す
                                    WebStorage.getInstance().deleteAllData();
                                }

                                // 一定時間待ってからProgressbarを消して結果を返す
                                view.stopLoading();
                                final int millisecond = "production".equals(BuildFlavor.PRODUCTION.getFlavor()) ? 5000 : 6000;
                                delayHandler = new Handler();
                                delayHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clearing delayHandler lets later onPageFinished
                                            // calls hide the bar again. Nothing is reported if the
                                            // fragment has lost its activity during the wait.
                                            progressBar.setVisibility(View.GONE);
                                            delayHandler = null;
                                            if (getActivity() == null) {
                                                return;
                                            }

                                            Intent intent = new Intent();
                                            intent.putExtra("type", parts[1]);
                                            intent.putExtra("snsLinkage", snsLinkage);

                                            // Inside ModalActivity the result goes to the target
                                            // fragment with its request code. In any other
                                            // activity it becomes the activity result.
                                            if (getActivity() instanceof ModalActivity) {
                                                if (getTargetFragment() != null) {
                                                    getTargetFragment().getClass().getName();
                                                    AppUtils.log();
                                                    ((MujiBaseFragment) getTargetFragment()).onResultReceived(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                                }
                                            } else {
                                                AppUtils.log();
                                                getActivity().setResult(Activity.RESULT_OK, intent);
                                            }

                                            // Closes this screen after the result has been handed
                                            // over.
                                            getActivity().onBackPressed();
                                        }
                                    }, millisecond);
                            } else if (parts[0].equals("linked_already")) {

                                // Maps net to 1, sns to 2 and card to 3. Any other value shows no
                                // dialog.
                                Integer linkedType = null;
                                if (parts[1] != null) {
                                    if (parts[1].equals("net")) {
                                        linkedType = 1;
                                    } else if (parts[1].equals("sns")) {
                                        linkedType = 2;
                                    } else if (parts[1].equals("card")) {
                                        linkedType = 3;
                                    }
                                }

                                if (linkedType != null) {
                                    // This fragment is the listener, so the dialog's choices
                                    // arrive at onHelpRequested or onCancelRequested.
                                    SnsConnectAlreadyDialogFragment.newInstance(LoginFragment.this, linkedType).display(getFragmentManager());
                                }
                            } else if (parts[0].equals("netaccount")) {
                                // NET連携解除の場合
                                if (parts[1].equals("disconnect")) {

                                    resetAfterDisconnect(LoginFragment.this);

                                    // WebStorageデータを消す
                                    WebStorage.getInstance().deleteAllData();

                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MujiApplication.instance);
                                    SharedPreferences.Editor edit = pref.edit();
                                    // Putting null removes the key, so the next type 6 open runs
                                    // the auto-login request again. commit writes synchronously
                                    // before the preferences are cleared.
                                    edit.putString("last_date_auto_login", null);
                                    edit.commit();

                                    PrefsHelper.clearPrefs(getActivity());
                                }

                                // 読み込みを止めてProgressbarを消す
                                view.stopLoading();
                                progressBar.setVisibility(View.GONE);
                                Intent intent = new Intent();
                                intent.putExtra("type", parts[1]);
                                intent.putExtra("snsLinkage", snsLinkage);

                                if (getActivity() instanceof ModalActivity) {
                                    if (getTargetFragment() != null) {
                                        getTargetFragment().getClass().getName();
                                        AppUtils.log();
                                        ((MujiBaseFragment) getTargetFragment()).onResultReceived(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                    }
                                } else {
                                    AppUtils.log();
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                }

                                getActivity().onBackPressed();
                            }
                        }
                    } else {
                        // クエリが無い場合は読み込みを止めて画面を戻る
                        view.stopLoading();
                        getActivity().onBackPressed();
                    }
                } catch (URISyntaxException e) {
                    AppUtils.log();
                    e.getLocalizedMessage();
                }
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Reached by custom-scheme URLs after parsing, including those whose URI failed to
            // parse, so the WebView never tries to load them.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Runs with each finished URL before the progress bar is updated.
            clearAutoLoginOnError(getContext(), url);

            // 遅延処理中でなければProgressbarを消す
            if (delayHandler == null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String errorDescription, String url) {
            // Replaces the failed page with an empty HTML document. The alert is shown only while
            // the fragment is still attached.
            webView.loadDataWithBaseURL(null, "<html><head></head><body></body></html>", "text/html", "UTF-8", null);
            if (!isDetached()) {
                showAlertDialogWithTitle(getString(R.string.network_error), getString(R.string.network_error_description));
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 本番フレーバー以外ではSSLエラーを無視
            if (!"production".equals(BuildFlavor.PRODUCTION.getFlavor())) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }
    }

    /**
     * Routes the chooser result to onActivityResult. 1002 and 1003 route the camera and storage
     * permission answers.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;                        // ファイル選択intentにておわたすコード
    private static final int PERMISSION_REQUEST_FILE_MANAGER_ACCESS_1   = 1002;  // カメラ・ストレージアクセス(カメラ権限不足時用)
    private static final int PERMISSION_REQUEST_FILE_MANAGER_ACCESS_2   = 1003;  // ストレージアクセス(ストレージ権限不足時用)


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other requests and results that arrive when no file request is
        // pending.
        if (requestCode != INPUT_FILE_REQUEST_CODE || filePathCallback == null) {
            return;
        }

        // On cancel the page receives null, and the camera placeholder row is deleted because
        // nothing was written to it.
        if (resultCode != Activity.RESULT_OK) {
            // キャンセルの場合カメラ用に作成したUriを削除
            filePathCallback.onReceiveValue(null);
            if (cameraImageUri != null) {
                getContext().getContentResolver().delete(cameraImageUri, null, null);
            }
            return;
        }

        // A returned data Uri means a file was picked, so it wins over the camera and the unused
        // placeholder is deleted.
        if (data != null) {
            final Uri selectedImage = data.getData();

            if (selectedImage != null) {
                // ファイルが選択された場合はカメラ用に作成したUriを削除
                if (cameraImageUri != null) {
                    getContext().getContentResolver().delete(cameraImageUri, null, null);
                }

                filePathCallback.onReceiveValue(new Uri[]{ selectedImage });
                filePathCallback = null;
                return;
            }
        }

        // データが無い場合はカメラ撮影の結果を返す
        handleFileChooserResult(data);
        filePathCallback = null;
    }

    /**
     * ファイルチューザーのactivityresultからUriを取得してWebView側へ返却
     *
     * @param data ファイルchooserのactivity result
     * @return Uriを返却できた場合true
     */
    public final boolean handleFileChooserResult(final Intent data) {
        // Prefers the Uri in the Intent, otherwise uses cameraImageUri. It answers the callback
        // with a one-element array, or with null when both are missing.
        Uri resultUri;
        if (data != null && data.getData() != null) {
            resultUri = data.getData();
        } else {
            // カメラでの写真撮影
            resultUri = cameraImageUri;
        }
        // After this, cameraImageUri holds whatever Uri was returned to the page.
        cameraImageUri = resultUri;

        if (resultUri != null) {
            filePathCallback.onReceiveValue(new Uri[] { resultUri });
            return true;
        }
        filePathCallback.onReceiveValue(null);
        return false;
    }

    @Override
    public void onHelpRequested(int pushInType) {
        String url = AppUtils.buildUrl(MujiApplication.instance.getString(R.string.url_ec_site_top_domain),
            MujiApplication.instance.getString(R.string.web_url_show_help), false);
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("noTitle", true);
        openModalWithArguments(GeneralWebFragment.class, args);

        Handler hundler = new Handler();
        hundler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }, 100);
    }

    @Override
    public void onCancelRequested(int pushInType) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        showBackButton();
        showCloseButton();
    }

    /**
     * ギャラリーの読み込み権限確認
     */
    public final void checkStoragePermission() {
        // When storage permission is missing, request 1003 is made and the chooser opens from
        // onRequestPermissionsResult. Otherwise the chooser opens immediately.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_REQUEST_FILE_MANAGER_ACCESS_2);
        } else {
            startFileChooser();
        }
    }

    /**
     * ファイルチューザーを開く
     */
    public void startFileChooser() {
        // ギャラリー選択のIntentを生成
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());
        // フォームのModeがMODE_OPEN_MULTIPLEの場合のみALLOW_MULTIPLEをtrue
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);

        // カメラ起動のIntentを生成
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Reset so that a Uri from an earlier request is not reused when no camera app exists.
        cameraImageUri = null;
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // インテントをセット
            String title = String.valueOf(System.currentTimeMillis());
            title += ".jpg";

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // Inserts an empty image row whose Uri is given to the camera as EXTRA_OUTPUT, so the
            // photo is written there.
            cameraImageUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }

        // ギャラリーカメラの起動Intentをまとめてチューザーインテントとしてセット
        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePictureIntent });
        // Request code 1 routes the outcome to onActivityResult.
        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_FILE_MANAGER_ACCESS_1:
                // カメラのアクセス許可確認
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();

                } else {
                    // 権限要求にOKされなかった場合ダイアログを表示しnullをWebView側に返却して処理を中断
                    showAlertDialog(getString(R.string.error_camera_permission));
                    filePathCallback.onReceiveValue(null);
                }
                break;

            case PERMISSION_REQUEST_FILE_MANAGER_ACCESS_2:
                // ギャラリーアクセスの許可確認
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startFileChooser();
                } else {
                    // 権限要求にOKされなかった場合ダイアログを表示しnullをWebView側に返却して処理を中断
                    showAlertDialog(getString(R.string.error_storage_permission));
                    filePathCallback.onReceiveValue(null);
                }
                break;
        }
    }
}
