/*
 * Runs the membership card tab inside MainActivity under Robolectric, against a stub server
 * started for each test on its default port. signIn writes a barcode and an auth key to default
 * shared preferences before MainActivity is built, and launch picks the screen through the
 * "target" extra: "6" for the card tab, other codes for push destinations. Tests wait on fields
 * such as userInfo, then drive views and check started intents through started, or check the
 * stub's favourite stores. The coupon list runs in a ModalActivity built by hand from the intent
 * that the card tab started.
 */
package net.velnebex.passport.android.view.fragment.membershipcard;

import static app.api.request.ApiTestSupport.await;
import static app.api.request.ApiTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.other.CouponFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** The membership card tab and the coupon list, run from MainActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MembershipCardFragmentTest {
    /**
     * Barcode of the member signed in by setUp; the card shows it in groups of four, "2000 0000
     * 0000 0017".
     */
    static final String MEMBER = "2000000000000017";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Written before any activity is built, so MainActivity finds it when it starts.
        signIn(MEMBER, "stub-member-key-0001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cardShowsBarcodeMileageAndFollowsTheNearestUnfollowedShop() {
        MainActivity activity = launch("6");
        MembershipCardFragment card = find(activity, MembershipCardFragment.class);
        // userInfo turns non-null once the member's details have loaded.
        await(() -> card.userInfo != null);

        assertEquals("2000 0000 0000 0017", text(card.getView(), R.id.membership_card_barcode_number));
        assertNotNull(((ImageView) card.getView().findViewById(R.id.membership_card_barcode_image)).getDrawable());
        // 1200 miles in the band 1000..5000: the gauge runs from 1000 towards 1200.
        assertEquals(1200, card.pieChartRenderer.startTime + card.pieChartRenderer.target);

        // The location service's answer: the Ginza shop (0002), which the member does not follow.
        Location ginza = new Location("test");
        // onLocationFound is called directly in place of the location service; the message area
        // shows once the nearest shop the member does not follow is known.
        ginza.setLatitude(35.6717);
        ginza.setLongitude(139.765);
        card.onLocationFound(ginza);
        await(() -> card.messageArea.getVisibility() == View.VISIBLE);
        assertEquals("銀座", card.shopNameView.getText().toString());

        // The follow button toggles: the first tap adds 0002 to the stub's favourites, and the
        // second removes it.
        card.followButton.performClick();
        await(() -> server.favoriteStoreCodes(MEMBER).contains("0002"));
        card.followButton.performClick();
        await(() -> !server.favoriteStoreCodes(MEMBER).contains("0002"));
    }

    @Test
    public void couponButtonOpensTheListOfTheActiveGifts() {
        MainActivity activity = launch("6");
        MembershipCardFragment card = find(activity, MembershipCardFragment.class);
        // The coupon button becomes visible only after the member's gifts have loaded.
        await(() -> card.couponButton.getVisibility() == View.VISIBLE);

        card.couponButton.performClick();
        // started skips any other intents the card tab started first.
        Intent modal = started(activity, ModalActivity.class);
        // The extra carries the fragment class itself, read back as a Serializable.
        assertEquals(CouponFragment.class, modal.getSerializableExtra("fragmentClass"));
        ModalActivity coupons = Robolectric.buildActivity(ModalActivity.class, modal).setup().get();
        CouponFragment list = find(coupons, CouponFragment.class);
        await(() -> list.coupons != null && list.recyclerView.getChildCount() >= 3);

        // The expired gift G003 (activeFlag 0) is not asked for: count row, barcode row, two cards.
        RecyclerView recycler = list.recyclerView;
        // The coupons list shares the adapter's positions, so the two cards sit at 2 and 3.
        assertEquals(4, recycler.getAdapter().getItemCount());
        assertEquals("お誕生日クーポン", list.coupons.get(2).giftName);
        assertEquals("10%オフクーポン", list.coupons.get(3).giftName);
        assertEquals("2 coupons", text(recycler.getChildAt(0), R.id.coupon_count_text));
        assertEquals("2000 0000 0000 0017", text(recycler.getChildAt(1), R.id.coupon_barcode_number));
        assertEquals("1会計1回限り", recycler.getChildAt(2).findViewById(R.id.coupon_image).getContentDescription());

        // A barcode tap raises the brightness (the listener cast used to fail here).
        recycler.getChildAt(1).findViewById(R.id.coupon_barcode_area).performClick();
        // A screen brightness of 1.0 is full brightness for the window.
        assertEquals(1.0f, coupons.getWindow().getAttributes().screenBrightness, 0f);
        // A card opens its detail page.
        recycler.getChildAt(2).findViewById(R.id.coupon_card_base).performClick();
        // The detail URL is the stub's base with the gift id appended.
        assertEquals("http://127.0.0.1:18080/web/gift/G001",
                started(coupons, WebViewActivity.class).getStringExtra("web_view_url"));
    }

    @Test
    public void memberWithoutGiftsGetsNoCouponButtonAndAnEmptyList() {
        // A second stub member, with an empty key, who holds no gifts.
        signIn("2000000000000024", "");
        MainActivity activity = launch("6");
        MembershipCardFragment card = find(activity, MembershipCardFragment.class);
        await(() -> card.userInfo != null);
        assertEquals(View.GONE, card.couponButton.getVisibility());

        // Built by hand, since this member has no coupon button to tap.
        Intent intent = new Intent(activity, ModalActivity.class).putExtra("fragmentClass", CouponFragment.class);
        ModalActivity coupons = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        CouponFragment list = find(coupons, CouponFragment.class);
        await(() -> list.coupons != null && list.recyclerView.getChildCount() == 3);
        RecyclerView recycler = list.recyclerView;
        // Three rows with no gifts: the count row, the barcode row, and a row whose
        // no_coupon_message is visible.
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recycler.getChildAt(2).findViewById(R.id.no_coupon_message).getVisibility());
    }

    @Test
    public void pushTargetsOpenTheirPages() {
        // Each pair maps a target to a part of the URL it must open; each target gets a fresh
        // MainActivity.
        String[][] targets = {{"1-1", "/web/notification"}, {"1-3", "/web/mileage_history"},
                {"1-4", "/web/shopping_point_history"}, {"6-1", "/web/purchase_history"}, {"6-2", "/web/order_history"}};
        for (String[] t : targets) {
            MainActivity activity = launch(t[0]);
            // find waits for the card tab; by then the web page for the target has been started.
            find(activity, MembershipCardFragment.class);
            String url = started(activity, WebViewActivity.class).getStringExtra("web_view_url");
            assertTrue(t[0] + " opened " + url, url.contains(t[1]));
        }
        // "1-2" opens the coupon list in a modal rather than a web page.
        MainActivity activity = launch("1-2");
        find(activity, MembershipCardFragment.class);
        assertEquals(CouponFragment.class, started(activity, ModalActivity.class).getSerializableExtra("fragmentClass"));
    }

    // ------------------------------------------------------------------------------------------

    private static void signIn(String barcodeNo, String key) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before launch builds
        // MainActivity.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("barcodeNo", barcodeNo).putString("app_auth_key", key).commit();
    }

    private static MainActivity launch(String target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("target", target);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The first activity of the class started from the activity. */
    static Intent started(FragmentActivity activity, Class<?> type) {
        Intent next;
        // Consumes started intents until one names the class; intents without a component are
        // skipped, and an empty queue fails the assertion.
        do {
            next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " not started", next);
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()));
        return next;
    }

    public static String text(View parent, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
