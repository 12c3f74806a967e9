/*
 * Exercises the shop search screen, its check-in and follow actions, the stamp book and the map
 * screen under Robolectric, each test against a fresh signed-in stub server. open builds a
 * ModalActivity hosting ShopSearchFragment and keeps that activity in a field that later
 * assertions read for started activities and result codes. For that reason every test first calls
 * open, located or openMap. located feeds a fixed position through onLocationReceived and waits
 * until both the check-in list and the nearby list have rows, while openMap swaps the map fragment
 * into the search screen. Assertions read the stub server's recorded favorites and check-ins and
 * rows bound through the adapters.
 */
package net.velnebex.passport.android.view.fragment.shopSearch;

import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.MEMBER;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.at;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.await;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.count;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.find;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.row;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** Shop search, check-in, stamp book and map screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ShopSearchTest {
    private StubServer server;
    /**
     * Set by open and left null until then, so shadowOf(activity) only works after one of the
     * opening helpers has run.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // The ShopTestSupport version adds the Play services version metadata to the application
        // info before starting the server.
        server = ShopTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen as the side menu opens it. */
    private ShopSearchFragment open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class).putExtra("fragmentClass", ShopSearchFragment.class);
        activity = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        // The fragment is polled for through every child fragment manager, breadth-first, until it
        // appears.
        await(() -> find(activity, ShopSearchFragment.class) != null);
        return find(activity, ShopSearchFragment.class);
    }

    /** The map screen as the search screen opens it, once it lists shops. */
    private ShopSearchMapFragment openMap() {
        ShopSearchMapFragment map = new ShopSearchMapFragment();
        open().replaceContentFragment(map);
        // The wait needs both conditions: the replacement fragment resumed and its shop list no
        // longer empty.
        await(() -> map.isResumed() && count(map.shopRecycler) > 0);
        return map;
    }

    /** With the location the fused provider would hand in, by 有楽町. */
    private ShopSearchFragment located() {
        ShopSearchFragment f = open();
        // The coordinates lie closer to 有楽町 than to 銀座, which fixes the order the lists are
        // expected in.
        f.onLocationReceived(at(35.6752, 139.7633), false);
        // Both lists are awaited together, since either one may fill first.
        await(() -> count(f.checkInShopRecycler) > 0 && count(f.nearShopRecycler) > 0);
        return f;
    }

    @Test
    public void nearbyShopsAreListedNearestFirstAndTheirToggleFollowsOnTheStub() {
        ShopSearchFragment f = located();
        assertEquals(Arrays.asList("有楽町", "銀座"), texts(f.checkInShopRecycler, 0, R.id.shop_name));
        assertEquals(Arrays.asList("有楽町", "銀座"), texts(f.nearShopRecycler, 0, R.id.shop_name));

        // Row 1 is 銀座, whose store code the stub records as 0002.
        TextView toggle = row(f.nearShopRecycler, 1).findViewById(R.id.follow_button);
        toggle.performClick();
        await(() -> server.favoriteStoreCodes(MEMBER).contains("0002"));

        row(f.nearShopRecycler, 0).findViewById(R.id.follow_shop).performClick();
        // The follow_shop view of row 0 opens its page in a WebViewActivity instead of following.
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFollowedShopStaysCheckedWhenItsRowIsBoundAgain() {
        ShopSearchFragment f = located();
        row(f.nearShopRecycler, 1).findViewById(R.id.follow_button).performClick();
        // The test waits for the activity's result code to reach 210 before reading the server's
        // favorites.
        await(() -> shadowOf(activity).getResultCode() == 210);
        assertTrue(server.favoriteStoreCodes(MEMBER).contains("0002"));

        // The row bound again, as after scrolling off and back.
        assertTrue("followed shop shown unfollowed again", ((ToggleButton) row(f.nearShopRecycler, 1).findViewById(R.id.follow_button)).isChecked());
    }

    private <T> T shown(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        await(() -> fm.getFragments().stream().anyMatch(type::isInstance));
        // get() cannot fail here, because the wait above only ends once a matching fragment is
        // present.
        return type.cast(fm.getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void aFailingFollowShowsTheFailureDialogAndUndoesTheToggle() {
        ShopSearchFragment f = located();
        // With the seed member removed from the stub's state, the follow request that follows
        // cannot succeed.
        server.state().getAsJsonArray("members").remove(server.member(MEMBER));
        TextView toggle = row(f.nearShopRecycler, 1).findViewById(R.id.follow_button);
        toggle.performClick();
        shown(activity.getSupportFragmentManager(), AlertDialogFragment.class);
        // After the failure dialog appears, the toggle is expected back to unchecked.
        assertFalse(((android.widget.CompoundButton) toggle).isChecked());
    }

    @Test
    public void checkingInRecordsAStampOffersToFollowAndTheStampBookListsIt() {
        ShopSearchFragment f = located();
        // before is the count of existing check-ins, so the new check-in sits at index before. For
        // example, with 3 earlier ones it is at index 3 and the total becomes 4.
        int before = server.checkins(MEMBER).size();
        row(f.checkInShopRecycler, 1).findViewById(R.id.check_in).performClick();
        await(() -> server.checkins(MEMBER).size() == before + 1);
        assertEquals("0002", server.checkins(MEMBER).get(before).getAsJsonObject().get("shop_cd").getAsString());
        // The dialog's positive listener is called directly, with a null dialog and button 0, to
        // accept following the shop just checked in.
        shown(f.getFragmentManager(), CheckInShopFollowDialogFragment.class).positiveListener.onClick(null, 0);
        await(() -> server.favoriteStoreCodes(MEMBER).contains("0002"));

        f.stampBookText.performClick();
        // The stamp book's intent is only recorded by Robolectric, so the test builds the
        // ModalActivity from it itself.
        FragmentActivity book = Robolectric.buildActivity(ModalActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The null check comes first, because the recycler view may not exist yet while the book's
        // fragment is being attached.
        await(() -> book.findViewById(R.id.stamp_recycler_check_in) != null
                && count(book.findViewById(R.id.stamp_recycler_check_in)) == before + 1);
        assertEquals("銀座", texts(book.findViewById(R.id.stamp_recycler_check_in), 0, R.id.stamp_title).get(0));
        book.findViewById(R.id.sort_prefectures_un_selected).performClick();
        // Sorting by prefecture groups the check-ins into two rows, 東京都 then 神奈川県.
        await(() -> count(book.findViewById(R.id.stamp_recycler_prefectures)) == 2);
        assertEquals(Arrays.asList("東京都", "神奈川県"), texts(book.findViewById(R.id.stamp_recycler_prefectures), 0, R.id.stamp_title));
    }

    @Test
    public void aKeywordOpensTheSearchPageAndAnEmptyOneDoesNothing() {
        ShopSearchFragment f = open();
        f.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty field searched from the keyboard must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        f.searchView.setQuery("有楽町", true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The keyword is matched percent-encoded as UTF-8 anywhere in the extras' text, since the
        // extra's key is not checked.
        assertTrue(next.getExtras().toString().contains("/web/shop_search?keyword=%E6%9C%89%E6%A5%BD%E7%94%BA"));
    }

    @Test
    public void theMapScreenListsTheShopsByDistanceFromTheFallbackLocation() {
        // Without a location permission the screen uses its default coordinates (by Tokyo station).
        ShopSearchMapFragment map = openMap();
        assertEquals(Arrays.asList("有楽町", "銀座"), texts(map.shopRecycler, 0, R.id.shop_name).subList(0, 2));
        // Each neighbouring pair is compared, so equal distances pass and only a decrease fails.
        for (int i = 1; i < map.shops.size(); i++) {
            assertFalse(map.shops.get(i - 1).distance > map.shops.get(i).distance);
        }
    }

    @Test
    public void aMapRowTappedBeforeTheReplacedListIsLaidOutIsIgnored() {
        ShopSearchMapFragment map = openMap();
        await(() -> map.shopRecycler.getChildCount() > 0);
        View row = map.shopRecycler.getChildAt(0);
        // After notifyDataSetChanged the held row's adapter position is stale until the next
        // layout, and a click on it must not select a shop.
        map.shopAdapter.notifyDataSetChanged(); // as a new answer replaces the list; rows are bound again on the next layout
        row.performClick();
        assertFalse(map.isShopSelected);
        await(() -> !map.shopRecycler.isLayoutRequested());
        // After layout, child 0 is a freshly bound row, and its click selects the shop.
        map.shopRecycler.getChildAt(0).performClick();
        assertTrue(map.isShopSelected);
    }

    @Test
    public void searchAroundDoesNothingWhileTheMapIsNotReady() {
        ShopSearchMapFragment map = openMap();
        List<Shop> shops = map.shops;
        map.searchAroundButton.performClick(); // the map never got ready under Robolectric
        // assertSame checks that the list object itself was not replaced, not just that its
        // contents are equal.
        assertSame(shops, map.shops);
        assertEquals(Arrays.asList("有楽町", "銀座"), texts(map.shopRecycler, 0, R.id.shop_name).subList(0, 2));
    }
}
