/*
 * Robolectric tests of the main screen against a signed-in stub server. They cover the bottom
 * tabs, the drawer entries, deep links through SchemeActivity, a push and its tap through
 * NotificationActivity, and the restart path. Helpers fake the activity manager's task size and
 * running services, launch MainActivity on a tab through the target extra, and run SchemeActivity
 * or NotificationActivity until they finish to take the intent they start. MainActivity.currentTab
 * is static; it is reset in setUp and before each cold start, because waits treat a non-null value
 * as the sign that main has chosen its tab.
 */
package net.velnebex.passport.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.firebase.messaging.RemoteMessage;

import net.velnebex.passport.android.fragment.other.CouponFragment;
import net.velnebex.passport.android.fragment.other.RestoreIDFragment;
import net.velnebex.passport.android.fragment.other.SignUpSettingsFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.service.MujiFirebaseMessagingService;
import net.velnebex.passport.android.service.PassportMainService;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.hamburger.AppSettingsFragment;
import net.velnebex.passport.android.view.fragment.hamburger.MyPageFragment;
import net.velnebex.passport.android.view.fragment.hamburger.SupportFragment;
import net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stub.server.StubServer;

/** The main screen's tabs, drawer and the ways into it from outside (deep link, push, restart). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit makes a new test instance per test, so this runs for each one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = ShopTestSupport.startSignedIn();
        // Without this reset, a tab left from an earlier test would end the currentTab waits
        // before the new activity has chosen its tab.
        MainActivity.currentTab = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** MainActivity opened on the my-shop tab, as a push for that tab opens it. */
    private ActivityController<MainActivity> launchOnMyShop() {
        // setup runs create, start, resume and the visible step; target "5" is what a push for the
        // my-shop tab carries.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("target", "5")).setup();
        ShopTestSupport.await(() -> MainActivity.currentTab != null);
        return main;
    }

    /** What the system reports: the current task's size, and the running services. */
    private void systemReports(int activitiesInTask, boolean mainServiceRunning) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = activitiesInTask;
        task.baseActivity = new ComponentName(app, MainActivity.class);
        // Shadow values replace the system's answers: one task rooted at MainActivity with the
        // given size, and PassportMainService listed as running or not. The tests pass 2 and true
        // where the app is meant to be running, and 1 and false for a cold start.
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, PassportMainService.class);
        shadowOf(am).setServices(mainServiceRunning ? Collections.singletonList(service) : Collections.emptyList());
    }

    /** The activity the deep link leads to, once SchemeActivity has checked the version. */
    private Intent openLink(String uri) {
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).create().get();
        // Only create runs; the activity finishes later on the main looper after its version
        // check, so the wait ends on isFinishing and the started intent is then taken.
        ShopTestSupport.await(scheme::isFinishing);
        return shadowOf(scheme).getNextStartedActivity();
    }

    @Test
    public void eachBottomTabShowsItsDestination() {
        MainActivity main = launchOnMyShop().get();
        for (int tab : new int[]{R.id.shopping_fragment, R.id.favorite_fragment, R.id.membership_card_fragment,
                R.id.my_shop_fragment}) {
            // Each tab is selected in turn; once the nav controller shows it, the index held by
            // currentTab must point at the same menu item.
            main.bottomNavigation.setSelectedItemId(tab);
            ShopTestSupport.await(() -> main.navController.getCurrentDestination().getId() == tab);
            assertEquals(main.bottomNavigation.getMenu().getItem(MainActivity.currentTab.index).getItemId(), tab);
        }
    }

    @Test
    public void menuButtonOpensTheDrawerWhoseEntriesStartTheirScreens() {
        MainActivity main = launchOnMyShop().get();
        main.findViewById(R.id.actionbar_left_button).performClick();
        // The drawer slides in frame by frame, each frame asking it to scroll on.
        ShopTestSupport.await(() -> {
            main.drawerLayout.computeScroll();
            return main.drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        TextView name = main.findViewById(R.id.user_name_text_view);
        // The header name comes from the stub's member data, so the wait lasts until that answer
        // is shown.
        ShopTestSupport.await(() -> "デモ会員".equals(name.getText().toString()));

        // Each pair maps a drawer view either to the fragment class ModalActivity should host or
        // to the path the web-view URL must end with.
        Object[][] entries = {{R.id.user_information_area, MyPageFragment.class}, {R.id.coupon_area, CouponFragment.class},
                {R.id.shop_search_button, ShopSearchFragment.class}, {R.id.app_settings_button, AppSettingsFragment.class},
                {R.id.link_information_button, SignUpSettingsFragment.class}, {R.id.restore_account_button, RestoreIDFragment.class},
                {R.id.support_button, SupportFragment.class}, {R.id.information_area, "/web/notification"},
                {R.id.reading_matter_button, "/web/reading_matter"}, {R.id.link_ryohinkeikaku_button, "/web/ryohin_keikaku"}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            // getNextStartedActivity also removes the intent, so each click is checked against its
            // own start only.
            Intent started = shadowOf(main).getNextStartedActivity();
            // The type of entry[1] picks the branch: screens open in ModalActivity with a
            // fragmentClass extra, pages in WebViewActivity with a web_view_url extra.
            if (entry[1] instanceof Class) {
                assertEquals(ModalActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(entry[1], started.getSerializableExtra("fragmentClass"));
            } else {
                assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
                assertTrue(started.getStringExtra("web_view_url").endsWith((String) entry[1]));
            }
        }
    }

    @Test
    public void deepLinksFollowTheShopOrOpenTheProductInTheRunningApp() {
        ActivityController<MainActivity> main = launchOnMyShop();
        // The app is reported running, with two activities and the main service up, so the links
        // reach this main activity through newIntent.
        systemReports(2, true);
        assertFalse(server.favoriteStoreCodes(ShopTestSupport.MEMBER).contains("0005"));

        main.newIntent(openLink("passport://shopFollow?shopCode=0005&countryCode=JP"));
        // peek leaves the intent queued, so the next line can still take it once the follow
        // request has been answered.
        ShopTestSupport.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent shop = shadowOf(main.get()).getNextStartedActivity();
        assertTrue(server.favoriteStoreCodes(ShopTestSupport.MEMBER).contains("0005"));
        assertEquals("0005", shop.getStringExtra("SHOP_ID"));
        assertEquals(null, shop.getStringExtra("SCHEME_ERROR"));

        main.newIntent(openLink("passport://productDetail?janCode=4550002000011"));
        // No wait here: the product link's start is already recorded after newIntent, with the
        // code passed on as jan_code.
        assertEquals("4550002000011", shadowOf(main.get()).getNextStartedActivity().getStringExtra("jan_code"));
    }

    @Test
    public void deepLinkBeforeSetUpStartsTheSplash() {
        // Removing barcodeNo undoes the sign-in, and the system reports a lone activity with no
        // service, so the link goes to the splash screen; that start happens during create, so no
        // wait is needed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("barcodeNo").commit();
        systemReports(1, false);
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("passport://shopFollow?shopCode=0005"))).create().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensMainOnTheTarget() {
        MujiFirebaseMessagingService service = Robolectric.setupService(MujiFirebaseMessagingService.class);
        // onMessageReceived is called directly with a data message carrying title, text and
        // target.
        service.onMessageReceived(new RemoteMessage.Builder("muji@fcm.googleapis.com")
                .addData("title", "Mileage").addData("text", "Your card").addData("target", "6-1").build());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, titled from the data's title.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Mileage", notification.extras.getString(Notification.EXTRA_TITLE));

        // The content intent's saved intent is what a tap delivers, so NotificationActivity is
        // built from it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        systemReports(1, false);
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, tap).create().get();
        ShopTestSupport.await(opened::isFinishing);
        Intent toMain = shadowOf(opened).getNextStartedActivity();
        // Target 6-1 passes through to MainActivity, which opens the membership card tab for it.
        assertEquals("6-1", toMain.getStringExtra("target"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShopTestSupport.await(() -> MainActivity.currentTab != null);
        assertEquals(R.id.membership_card_fragment, main.navController.getCurrentDestination().getId());
    }

    /** What NotificationActivity starts for a tapped push, once it has checked the version. */
    private Intent tapPush(String target) {
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app, NotificationActivity.class).putExtra("target", target)).create().get();
        ShopTestSupport.await(opened::isFinishing);
        return shadowOf(opened).getNextStartedActivity();
    }

    @Test
    public void pushOnAColdStartOpensTheTabOfItsTarget() {
        systemReports(1, false);
        // Target 4 leads to the shopping tab and 2-3 to favourites; currentTab is cleared each
        // round so the wait sees this round's start.
        Object[][] cases = {{"4", R.id.shopping_fragment}, {"2-3", R.id.favorite_fragment}};
        for (Object[] c : cases) {
            MainActivity.currentTab = null;
            MainActivity main = Robolectric.buildActivity(MainActivity.class, tapPush((String) c[0])).setup().get();
            ShopTestSupport.await(() -> MainActivity.currentTab != null);
            assertEquals(c[1], main.navController.getCurrentDestination().getId());
            // Each cold-started screen must also move to the membership card tab from its bottom
            // bar.
            main.bottomNavigation.setSelectedItemId(R.id.membership_card_fragment);
            ShopTestSupport.await(() -> main.navController.getCurrentDestination().getId() == R.id.membership_card_fragment);
        }
    }

    @Test
    public void pushTappedWhileMainRunsSwitchesItsTab() throws Exception {
        ActivityController<MainActivity> main = launchOnMyShop();
        // Waits until the progress view is gone, so main has finished starting before the push
        // arrives.
        ShopTestSupport.await(() -> main.get().findViewById(R.id.mainProgressView).getVisibility() == View.GONE);
        systemReports(2, true);
        Intent toMain = tapPush("6-1");
        // The system hands the intent to the running main only when it or the manifest asks for single top;
        // else CLEAR_TOP finishes main and starts it again.
        ActivityInfo info = app.getPackageManager().getActivityInfo(toMain.getComponent(), 0);
        MainActivity shown;
        if ((toMain.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            shown = main.newIntent(toMain).get();
        } else {
            // pause, stop and destroy model the finish that CLEAR_TOP causes before the new main
            // starts with the push intent.
            main.pause().stop().destroy();
            shown = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        }
        // Both routes must end on MEMBERSHIP_CARD, with the membership card as the shown
        // destination.
        ShopTestSupport.await(() -> MainActivity.currentTab == MainActivity.MainTab.MEMBERSHIP_CARD);
        assertEquals(R.id.membership_card_fragment, shown.navController.getCurrentDestination().getId());
    }

    @Test
    public void restartStartsMainInANewTask() {
        // create alone makes RestartActivity start main, recorded on the application's shadow.
        Robolectric.buildActivity(RestartActivity.class, RestartActivity.createRestartIntent(app)).create();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK: main starts in a fresh task with the
        // old one cleared, and no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }
}
