/*
 * Drives WebViewActivity in Robolectric against a local stub server. Each test builds the activity
 * from one of its intent factories, idles the main looper, then inspects the fragment in
 * R.id.content, its web view, the bar buttons and any started intents. setUp writes a member
 * barcode, an auth key and today's auto-login date into the default shared preferences, so pages
 * load directly; the auto-login test removes that date to force the other path. Link taps are
 * simulated by calling the web view client's shouldOverrideUrlLoading, and the HistoryWebView
 * shadow answers back-navigation queries from the shadow's pushed history.
 */
package net.velnebex.passport.android.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.WebFragment;
import net.velnebex.passport.android.fragment.web.MultipleChoiceProductWebFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.PrepaidChargeFragment;
import net.velnebex.passport.android.view.fragment.webview.OtherDetailWebViewFragment;
import net.velnebex.passport.android.view.fragment.webview.OtherListWebViewFragment;
import net.velnebex.passport.android.view.fragment.webview.ProductDetailWebViewFragment;
import net.velnebex.passport.android.view.fragment.webview.ProductListWebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stub.server.StubServer;

/** Web pages opened through WebViewActivity's factories, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.HistoryWebView.class)
public class WebViewActivityTest {
    /** Robolectric's web view keeps a history but cannot tell whether a step back is possible. */
    @Implements(WebView.class)
    public static class HistoryWebView extends ShadowWebView {
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            // The target index is the current index plus steps, and it is accepted only inside the
            // list. Example: with two entries and current index 1, steps -1 gives 0 (true) and
            // steps -2 gives -1 (false).
            int target = copyBackForwardList().getCurrentIndex() + steps;
            return target >= 0 && target < copyBackForwardList().getSize();
        }
    }

    /**
     * Every page path under test sits below this prefix; the auto-login URL checked later is at
     * /web/autologin on the same host, outside it.
     */
    private static final String BASE = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/jp/ja/web/";
    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        // The port must be DEFAULT_PORT because BASE and the auto-login assertion hard-code it.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so these values are in place before any activity is built;
        // a stored date equal to today lets pages skip the auto-login redirect.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("barcodeNo", "2000000000000017").putString("app_auth_key", "stub-member-key-0001")
                .putString("last_date_auto_login", today()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String today() {
        // Same yyyy/MM/dd form as the stored auto-login date, so the auto-login test can compare
        // the two; it uses the JVM's default time zone.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(new Date());
    }

    private static Activity open(Intent intent) {
        // setup runs create, start and resume; idling afterwards runs posted work such as fragment
        // commits and page loads before the test reads anything.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Fragment page(Activity activity) {
        return ((WebViewActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static WebView webView(Activity activity) {
        // Throws ClassCastException if the page fragment is not a WebFragment.
        return ((WebFragment) page(activity)).webView;
    }

    private static boolean shown(Activity activity, int id) {
        // True only for VISIBLE; INVISIBLE and GONE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean click(Activity activity, String url) {
        WebView view = webView(activity);
        // Asks the client as a tap would: true means the app handled the link and the web view
        // does not load it, false means the web view loads it itself.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void eachPageTypeOpensItsScreenWithItsUrlAndBar() throws Exception {
        // Each row: path below BASE, expected fragment class, and whether the right bar button
        // (share) is shown; here the detail pages show it and the list pages do not.
        Object[][] cases = {
                {"product/4550002", ProductDetailWebViewFragment.class, true},
                {"search/socks/", ProductListWebViewFragment.class, false},
                {"feature/spring", OtherDetailWebViewFragment.class, true},
                {"shop/012345/news/", OtherListWebViewFragment.class, false},
                {"notification", OtherListWebViewFragment.class, false},
        };
        for (Object[] c : cases) {
            String url = BASE + c[0];
            Activity activity = open(WebViewActivity.createIntent(context, url, "Title", null));
            // The URL is the assertion message, so a failure names the row.
            assertEquals(url, c[1], page(activity).getClass());
            assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
            assertTrue(url, shown(activity, R.id.buttonBack) && shown(activity, R.id.actionbar_close_button));
            assertEquals(url, c[2], shown(activity, R.id.actionbar_right_button));
        }
        // Also checks that the stub really serves the page as HTML with status 200.
        HttpURLConnection page = (HttpURLConnection) new URL(BASE + "product/4550002").openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
    }

    @Test
    public void shareOffersTheTitleAndUrl() {
        String url = BASE + "product/4550002";
        Activity activity = open(WebViewActivity.createIntent(context, url, "Socks", null));
        activity.findViewById(R.id.actionbar_right_button).performClick();
        // Sharing goes through a chooser; the real send intent is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Socks\n" + url, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backWalksTheWebHistoryBeforeClosing() {
        Activity activity = open(WebViewActivity.createIntent(context, BASE + "notification", null, null));
        // History is notification then feature/spring, so back steps to notification instead of
        // finishing; the bar's back button then finishes the activity.
        shadowOf(webView(activity)).pushEntryToHistory(BASE + "notification");
        shadowOf(webView(activity)).pushEntryToHistory(BASE + "feature/spring");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(BASE + "notification", webView(activity).getUrl());
        activity.findViewById(R.id.buttonBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appSchemeLinksCloseOrOpenPrepaidCharge() {
        Activity activity = open(WebViewActivity.createIntent(context, BASE + "notification", null, null));
        // prepaidcharge starts ModalActivity hosting PrepaidChargeFragment and leaves this screen
        // open; windowclose finishes it.
        assertTrue(click(activity, "mujipassport://prepaidcharge"));
        Intent charge = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(PrepaidChargeFragment.class, charge.getSerializableExtra("fragmentClass"));
        assertFalse(activity.isFinishing());
        assertTrue(click(activity, "mujipassport://windowclose"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appleSignInReturnsTheTokenOnlyForTheSavedState() {
        // With saved state st-1, a token carrying another state must not set the sign-in result
        // code and shows a dialog tagged "DialogFragment" instead; the idle lets that dialog
        // commit.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("appleState", "st-1").commit();
        Activity wrong = open(WebViewActivity.createIntent(context, BASE + "notification", null, null));
        assertTrue(click(wrong, "mujipassport://signInWithApple?id_token=tok&state=other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(WebFragment.APPLE_SIGNIN_RESULT_CODE, shadowOf(wrong).getResultCode());
        assertNotNull(((WebViewActivity) wrong).getSupportFragmentManager().findFragmentByTag("DialogFragment"));

        Activity right = open(WebViewActivity.createIntent(context, BASE + "notification", null, null));
        // A matching state returns the token as the id_token extra with APPLE_SIGNIN_RESULT_CODE
        // and finishes.
        assertTrue(click(right, "mujipassport://signInWithApple?id_token=tok&state=st-1"));
        assertEquals(WebFragment.APPLE_SIGNIN_RESULT_CODE, shadowOf(right).getResultCode());
        assertEquals("tok", shadowOf(right).getResultIntent().getStringExtra("id_token"));
        assertTrue(right.isFinishing());
    }

    @Test
    public void telLinksDialAndExternalLinksWithoutBrowserAlert() {
        Activity activity = open(WebViewActivity.createIntent(context, BASE + "notification", null, null));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dial";
        Intent dial = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:0312345678"));
        // Registers a dialer so the ACTION_DIAL intent for this number resolves in the shadow
        // package manager.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        assertTrue(click(activity, "tel:0312345678"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        // No handler is registered for mailto, so the link is consumed, nothing starts and an
        // AlertDialogFragment is shown.
        assertTrue(click(activity, "mailto:shop@example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(((WebViewActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("DialogFragment") instanceof AlertDialogFragment);
        // A plain http link below BASE is left to the web view, so the client returns false.
        assertFalse(click(activity, BASE + "feature/"));
    }

    @Test
    public void firstPageOfTheDayGoesThroughAutoLoginOnce() {
        // Without the stored date, the first page goes through auto-login.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("last_date_auto_login").commit();
        String url = BASE + "feature/spring";
        Activity first = open(WebViewActivity.createIntent(context, url, null, null));
        // The first load arrives asynchronously, so the looper is idled until a URL is loaded or
        // 10 s of wall clock pass; on timeout the assertion below fails with the null value.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(webView(first)).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        String loaded = shadowOf(webView(first)).getLastLoadedUrl();
        // The page is reached through the stub's autologin endpoint, with the target URL passed
        // encoded in redirect.
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/web/autologin?"));
        assertTrue(loaded, loaded.contains("redirect=" + android.net.Uri.encode(url)));
        // The run stores today's date, so later pages that day load directly.
        assertEquals(today(), PreferenceManager.getDefaultSharedPreferences(context).getString("last_date_auto_login", null));

        // The second page the same day opens its own URL, built from the jan code, without the
        // auto-login detour.
        Activity second = open(WebViewActivity.createMultipleChoiceProductIntent(context, "4550002", "Socks", null));
        WebView product = ((MultipleChoiceProductWebFragment) page(second)).webView;
        assertEquals(BASE + "multiple_choice_product/4550002", shadowOf(product).getLastLoadedUrl());
    }
}
