/*
 * Checks which bottom tab MainActivity opens when its start screen routes the user. The routing
 * depends on three inputs: where the device is, how the user answers the location permission
 * request, and a push "target" extra. Each launch runs against a signed-in stub server. The test
 * resets MainActivity's static currentTab before every launch. shown() then waits for that field
 * to be set again and checks that the shown destination and the selected bottom item agree.
 */
package net.velnebex.passport.android.view.fragment.top;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stub.server.StubServer;

/** TopFragment, MainActivity's start destination, picking the first tab against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TopFragmentTest {
    /**
     * Stub backend. It is started with the member signed in before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = ShopTestSupport.startSignedIn();
        // currentTab is static, so it survives from one launch or test to the next. Clearing it
        // makes shown() wait for this launch's choice instead of returning at once on an old
        // value.
        MainActivity.currentTab = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity launch(Intent intent) {
        // setup() drives the activity through create, start and resume, so TopFragment is already
        // in place when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static TopFragment top(MainActivity main) {
        // The primary navigation fragment of the nav host is the current destination. The cast
        // holds only while TopFragment is still shown, before it has routed to a tab.
        return (TopFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static int shown(MainActivity main) {
        // Waits for TopFragment to pick a tab. The assertion then fails if the navigation
        // destination and the bottom bar selection disagree.
        ShopTestSupport.await(() -> MainActivity.currentTab != null);
        assertEquals(main.navController.getCurrentDestination().getId(), main.bottomNavigation.getSelectedItemId());
        return main.navController.getCurrentDestination().getId();
    }

    /** The user's answer to TopFragment's location request as the system hands it back; null when dismissed. */
    private static void answer(MainActivity main, Integer result) {
        // The permission request shows up as an activity started for result. Taking that same
        // intent lets receiveResult deliver the answer to it.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // Dismissing the request is modelled as RESULT_CANCELED with no data. An answer carries
        // the requested permission names and their grant results under the platform's
        // request-permissions extras.
        Intent data = result == null ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(main).receiveResult(asked, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** The position the location service hands in, or null when it has none. */
    private static int routedFrom(Location location) {
        // Reset here because one test calls this several times.
        MainActivity.currentTab = null;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Denied before launch, so TopFragment asks for the permission and waits. It does not look
        // up a position itself, which lets onLocationFound below supply one.
        app.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch(null);
        // Allowed while TopFragment's request is open, so the tab it opens asks for nothing more.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        top(main).onLocationFound(location);
        return shown(main);
    }

    @Test
    public void shopNearTheLocationOpensTheCardTabElseMyShop() {
        // Shop 0001 (followed by the member) stands here; the second place is far from every shop.
        assertEquals(R.id.membership_card_fragment, routedFrom(ShopTestSupport.at(35.6751, 139.7634)));
        // The second place has no nearby shop, so routing falls back to My Shop.
        assertEquals(R.id.my_shop_fragment, routedFrom(ShopTestSupport.at(43.0621, 141.3544)));
        // With no position at all, the route is the same as being far from every shop.
        assertEquals(R.id.my_shop_fragment, routedFrom(null));
    }

    @Test
    public void deniedOrDismissedLocationPermissionOpensMyShop() {
        MainActivity main = launch(null);
        // A denial returns a RESULT_OK answer whose result array holds PERMISSION_DENIED.
        answer(main, PackageManager.PERMISSION_DENIED);
        assertEquals(R.id.my_shop_fragment, shown(main));

        // A second launch in the same test needs the static tab cleared again.
        MainActivity.currentTab = null;
        MainActivity dismissed = launch(null);
        answer(dismissed, null);
        assertEquals(R.id.my_shop_fragment, shown(dismissed));
    }

    @Test
    public void pushTargetPicksItsTab() {
        // Each pair is a push target value and the tab it should open: "card" for the membership
        // card, "shop" for My Shop.
        String[][] cases = {{"6-1", "card"}, {"1", "card"}, {"5", "shop"}};
        for (String[] c : cases) {
            MainActivity.currentTab = null;
            MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("target", c[0]));
            // The target is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1].equals("card") ? R.id.membership_card_fragment : R.id.my_shop_fragment, shown(main));
        }
    }
}
