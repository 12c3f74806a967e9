/*
 * Times how long a WebView page takes to show by recording four wall-clock times as formatted
 * strings and showing them in a long toast when the page finishes. The test start time comes from
 * the arguments under "WEB_VIEW_TEST_START_DATETIME", onStart stamps the fragment start, and
 * PageTimingClient stamps the page load start and end. The URL to load comes from
 * "WEB_VIEW_TEST_URL".
 */
package net.velnebex.passport.android.view.fragment.favorite;

import app.util.AppUtils;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.velnebex.passport.android.fragment.common.WebFragment;

/**
 * WebView表示速度計測画面
 */
public class PerformanceTestWebFragment extends WebFragment {
    //計測機能に必要な項目の変数を宣言
    public final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    /**
     * All four times are strings in dateFormat's pattern, down to milliseconds, so they are only
     * shown, never subtracted.
     */
    public String fragmentStartTime;//Fragment起動の時刻を保存する変数
    public String testStartTime;//計測開始時間を保存する変数
    public String urlLoadStartTime;//読み込み開始の時刻を保存する変数
    public String urlLoadEndTime;//読み込み終了の時刻を保存する変数

    /**
     * アクションバーの表示を設定する
     */
    @Override
    public void initViews() {
        resetActionBarLayout();
        showBackButton();
        showCloseButton();
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new PageTimingClient();
    }

    /**
     * 読み込みページを計測
     */
    public class PageTimingClient extends WebOverrideClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The superclass method is not called, so on page start only the progress bar is shown
            // and the start time is stamped.
            progressBar.setVisibility(View.VISIBLE);
            Date date = new Date(System.currentTimeMillis());
            urlLoadStartTime = dateFormat.format(date);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Date date = new Date(System.currentTimeMillis());
            urlLoadEndTime = dateFormat.format(date);
            // Any time not yet set, such as a missing start argument, is printed as "null" by
            // string concatenation; a page that finishes again overwrites the end time and shows a
            // new toast.
            String toastMessage = "【WebViewの表示速度結果】\n"
                    + "WebViewの描画領域の作成開始：" + testStartTime + "\n"
                    + "WebViewの描画領域の作成終了：" + fragmentStartTime + "\n"
                    + "URLの読み込み開始：" + urlLoadStartTime + "\n"
                    + "URLの読み込み終了：" + urlLoadEndTime + "\n";
            AppUtils.log();
            AppUtils.log();
            AppUtils.log();
            AppUtils.log();
            AppUtils.log();
            Toast.makeText(getContext(), toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String getInitialUrl() {
        return getArguments().getString("WEB_VIEW_TEST_URL");
    }

    @Override
    public void onStart() {
        super.onStart();
        // WebView全体の描画領域の作成開始時間が格納された変数
        testStartTime = getArguments().getString("WEB_VIEW_TEST_START_DATETIME");
        // 現在時刻を描画領域の作成終了時刻として保存
        Date date = new Date(System.currentTimeMillis());
        // Shown in the toast as the end of building the WebView area, with the argument time as
        // its start.
        fragmentStartTime = dateFormat.format(date);
    }
}
