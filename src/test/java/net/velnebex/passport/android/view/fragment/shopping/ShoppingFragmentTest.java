/*
 * Opens the main screen, switches its bottom navigation to the shopping tab, and waits until both
 * the page data and the recently viewed data are set before checking each section. Rows are read
 * by binding them through their adapters. Clicks on bound rows are checked two ways: a product
 * card through the started WebViewActivity intent, and a subcategory card through the navigation
 * graph's new destination.
 */
package net.velnebex.passport.android.view.fragment.shopping;

import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.count;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.row;
import static app.api.request.ApiTestSupport.find;
import static net.velnebex.passport.android.view.fragment.shopping.ShoppingTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.fragment.web.MultipleChoiceProductWebFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.server.StubServer;

/** The shopping tab, reached through the bottom navigation of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingFragmentTest {
    private StubServer server;

    @Before
    public void setUp() {
        // This is the ShoppingTestSupport version, which signs in and starts a fresh server for
        // each test; tearDown stops it.
        server = startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabListsThePageCardsAndRecentlyViewedItemsAndOpensTheirPages() {
        MainActivity main = launchMain();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.shopping_fragment);
        ShoppingFragment shopping = find(main, ShoppingFragment.class);
        // Both fields must be non-null before any section is read, since the page data and the
        // recently viewed items are set separately.
        await(() -> shopping.pageInfo != null && shopping.recentlyViewedInfo != null);

        // The stub's page: no maintenance notice, one feature article, one new item, one free area
        // card, one menu banner, two categories; and the member's three recently viewed items.
        assertEquals(View.GONE, shopping.maintenanceRecycler.getVisibility());
        assertEquals(1, shopping.featureViewPager.getAdapter().getCount());
        // With a single feature page the indicator stays GONE.
        assertEquals(View.GONE, shopping.featureIndicator.getVisibility());
        assertEquals(Arrays.asList("ストレートジーンズ"), texts(shopping.newItemRecycler, R.id.shopping_new_item_card_title));
        assertEquals(1, count(shopping.freeAreaFirstRecycler));
        // The one free area card fills the first list, and the second list stays GONE.
        assertEquals(View.GONE, shopping.freeAreaSecondRecycler.getVisibility());
        assertEquals(Arrays.asList("新商品"), texts(shopping.menuAreaRecycler, R.id.menu_area_title));
        assertEquals(Arrays.asList("衣料品", "生活雑貨"), texts(shopping.cmsCategoryRecycler, R.id.shopping_category_title));
        assertEquals(Arrays.asList("ストレートジーンズ", "磁器ベージュマグカップ", "ポリプロピレン収納ケース"),
                texts(shopping.recentlyViewedRecycler, R.id.shopping_new_item_card_title));

        // A recently viewed card opens the product page of its item code.
        row(shopping.recentlyViewedRecycler, 1).findViewById(R.id.shopping_new_item_card_base).performClick();
        // started pops started intents until one for WebViewActivity turns up.
        Intent product = started(main, WebViewActivity.class);
        assertEquals(MultipleChoiceProductWebFragment.class, product.getSerializableExtra("fragmentClass"));
        // Row 1 is the second recently viewed item, 磁器ベージュマグカップ, and its JAN code must reach the
        // product fragment.
        assertEquals("4550002000035", product.getStringExtra("jan_code"));

        // A subcategory card navigates to its web page through the shopping tab's action.
        RecyclerView subcategories = row(shopping.cmsCategoryRecycler, 0).findViewById(R.id.shopping_category_item_recycler);
        // Card 1 of the subcategory list nested in the first category row, 衣料品, is clicked.
        row(subcategories, 1).findViewById(R.id.shopping_category_card_view).performClick();
        // Navigation finishes after the click, so the URL is read only once the destination has
        // moved off the shopping tab.
        await(() -> nav(main).getCurrentDestination().getId() != R.id.shopping_fragment);
        assertEquals("http://127.0.0.1:18080/web/category/mens",
                nav(main).getCurrentBackStackEntry().getArguments().getString("web_view_url"));
    }
}
