/*
 * Exercises the my-shop tab of MainActivity and the nearby-info list in ModalActivity against a
 * stub server that ShopTestSupport starts signed in. Tests open MainActivity with a
 * "scheme_from_muji" or "target" extra, wait through newsList until the MyShopTabAllFragment list
 * holds more than its header row, then find cards by title with card and tap them. Results are
 * checked in the stub's member record (readNews, favourite articles and stores) or in the intents
 * started. Several tests close an activity while a request is outstanding and wait for its answer
 * to be handled, so late answers reach destroyed screens.
 */
package net.velnebex.passport.android.view.fragment.myshop;

import static app.api.request.ApiTestSupport.awaitAnswersHandled;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.MEMBER;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.await;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.count;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.find;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.news.NewsRequest;

import com.google.gson.JsonParser;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.model.myshop.ShopNearbyInfo;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** The my-shop tab against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyShopTabTest {
    /**
     * One stub per test, assigned in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = ShopTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openMyShop(String extra, String value) {
        // The extra decides what MainActivity opens: "scheme_from_muji" lands on the news tab, and
        // "target" names a page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private RecyclerView newsList(Activity activity) {
        // The tab's fragment is added after setup, so its presence is awaited before the list is
        // taken.
        await(() -> find((FragmentActivity) activity, MyShopTabAllFragment.class) != null);
        RecyclerView list = find((FragmentActivity) activity, MyShopTabAllFragment.class).recyclerView;
        // Position 0 is the header, so a count above 1 means news has arrived.
        await(() -> count(list) > 1);
        return list;
    }

    /** The bound card of the news with this title. */
    private static View card(RecyclerView list, String title) {
        // Titles are read from position 1, past the header, so the list index plus 1 is the
        // adapter position; a missing title gives position 0, the header.
        int position = texts(list, 1, R.id.myshop_article_card_title).indexOf(title) + 1;
        // A holder is bound only after scrolling and layout, hence the wait.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void followedShopsNewsIsListedAndTheNextPageLoadsAtTheBottom() {
        // Eight newsletter items with no shop code are added, so the feed runs past the first
        // page.
        for (int i = 1; i <= 8; i++) {
            server.state().getAsJsonArray("news").add(JsonParser.parseString(String.format("{newsid:'N90%1$d',"
                    + "article_newsid:'A90%1$d',delivery_type:'1',delivery_type_code:'NEWSLETTER',title:'Extra %1$d',"
                    + "issue_date:'2026100%1$d090000',link_url:'http://127.0.0.1:18080/web/news/N90%1$d',shop_cd:''}", i)));
        }
        RecyclerView list = newsList(openMyShop("scheme_from_muji", "1"));
        // header + the first page of 10: followed shop 0001's news, not unfollowed 0002's
        assertEquals(11, count(list));
        List<String> titles = texts(list, 1, R.id.myshop_article_card_title);
        assertTrue(titles.contains("有楽町 年末の営業時間"));
        assertFalse(titles.contains("銀座 冬のフェア"));

        // The large scroll reaches the bottom, which loads the next page: the count grows from 11
        // to 14 and "Extra 1" comes last.
        list.scrollBy(0, 100000);
        await(() -> count(list) == 14);
        assertEquals("Extra 1", texts(list, 13, R.id.myshop_article_card_title).get(0));
    }

    @Test
    public void aTappedCardIsMarkedReadAndOpenedAndClipsReachTheStubFavourites() {
        Activity activity = openMyShop("scheme_from_muji", "1");
        RecyclerView list = newsList(activity);
        card(list, "収納のコツ").findViewById(R.id.myshop_article_card_base).performClick();
        // Tapping a card adds its news id to the member's readNews in the stub.
        await(() -> server.member(MEMBER).getAsJsonArray("readNews").toString().contains("N1003"));
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The follower icon toggles a clip: A1002 is added, and the already clipped A1001 is
        // removed.
        card(list, "会員週間のお知らせ").findViewById(R.id.myshop_article_card_follower_icon).performClick();
        await(() -> server.favoriteArticleIds(MEMBER).contains("A1002"));
        card(list, "冬の新商品のご案内").findViewById(R.id.myshop_article_card_follower_icon).performClick();
        await(() -> !server.favoriteArticleIds(MEMBER).contains("A1001"));
    }

    @Test
    public void unfollowingAShopInShopSearchDropsItsNewsFromTheTabAndFollowingRestoresIt() {
        // The controller is kept so MainActivity can be paused and resumed around the modal.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("scheme_from_muji", "1")).setup();
        String shopNews = "有楽町 年末の営業時間";
        assertTrue(texts(newsList(main.get()), 1, R.id.myshop_article_card_title).contains(shopNews));
        Intent search = new Intent(main.get(), ModalActivity.class).putExtra("fragmentClass", ShopSearchFragment.class);
        // The first pass unfollows shop 0001 and the second follows it again; each await compares
        // against follow.
        for (boolean follow : new boolean[] {false, true}) {
            // Paused as if covered by the modal; resume lets the tab reload its news.
            main.pause();
            FragmentActivity modal = Robolectric.buildActivity(ModalActivity.class, search).setup().get();
            await(() -> find(modal, ShopSearchFragment.class) != null);
            ShopSearchFragment shops = find(modal, ShopSearchFragment.class);
            // The location is given directly so that row 0, the nearest, is shop 0001, as the
            // await on 0001 below needs.
            shops.onLocationReceived(ShopTestSupport.at(35.6752, 139.7633), false);
            await(() -> count(shops.nearShopRecycler) > 0);
            ShopTestSupport.row(shops.nearShopRecycler, 0).findViewById(R.id.follow_button).performClick();
            await(() -> server.favoriteStoreCodes(MEMBER).contains("0001") == follow);
            main.resume();
            RecyclerView list = find(main.get(), MyShopTabAllFragment.class).recyclerView;
            await(() -> texts(list, 1, R.id.myshop_article_card_title).contains(shopNews) == follow);
        }
    }

    @Test
    public void newsArrivingAfterMainIsClosedIsDroppedWithoutACrash() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("scheme_from_muji", "1")).setup();
        newsList(main.get());
        MyShopTabAllFragment tab = find(main.get(), MyShopTabAllFragment.class);
        // Back in the app the tab reloads its news; the member closes the app before they arrive.
        main.pause().resume();
        NewsRequest reload = tab.newsListLoader;
        main.pause().stop().destroy();
        // Its items fill only when the answer arrives, after the activity is gone.
        await(() -> !reload.items.isEmpty());
    }

    @Test
    public void aTargetNamingANewsIdOpensThatNews() {
        Activity activity = openMyShop("target", "5-1-N1003");
        // peek leaves the intent in the queue for the next line to take.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getExtras().toString().contains("/web/news/N1003"));
        // Opening news from a target also marks it read in the stub.
        assertTrue(server.member(MEMBER).getAsJsonArray("readNews").toString().contains("N1003"));
    }

    @Test
    public void nearbyInfoListShowsTheStubSitesOfTheFollowedShops() {
        RecyclerView shops = nearbyInfoShops();
        // One row per shop code passed in nearbyInfoIntent.
        assertEquals(Arrays.asList("有楽町", "新宿"), texts(shops, 0, R.id.shop_name_label));
        RecyclerView sites = ShopTestSupport.row(shops, 0).findViewById(R.id.nearby_info_list_recycler);
        assertEquals(Arrays.asList("日比谷公園", "東京国際フォーラム"), texts(sites, 0, R.id.nearby_info_title));
    }

    @Test
    public void nearbyInfoListOpenedWhileTheServerIsDownShowsTheCachedSites() {
        // The first open caches the sites; with the stub stopped, the second open must show the
        // same ones.
        nearbyInfoShops();
        server.stop();

        RecyclerView shops = nearbyInfoShops();
        RecyclerView sites = ShopTestSupport.row(shops, 0).findViewById(R.id.nearby_info_list_recycler);
        assertEquals(Arrays.asList("日比谷公園", "東京国際フォーラム"), texts(sites, 0, R.id.nearby_info_title));
    }

    @Test
    public void nearbyInfoFailingAfterTheListIsLeftIsDroppedWithoutACrash() {
        server.stop();
        // With the stub down the request fails; the activity is built through resume without
        // setup's postCreate and visible steps, then destroyed before that failure is handled.
        ActivityController<ModalActivity> modal = Robolectric.buildActivity(ModalActivity.class, nearbyInfoIntent()).create().start().resume();
        // The member goes back before the list has answered; nothing about it is cached.
        modal.pause().stop().destroy();
        // Returns once the failed answer has been handled with no screen left.
        awaitAnswersHandled();
    }

    /** The nearby-info list of shops 0001 and 0003, hosted as the app hosts it. */
    private static Intent nearbyInfoIntent() {
        // The list is chosen by shop codes held in shopNames and passed under "shop_nearby_info".
        ShopNearbyInfo info = new ShopNearbyInfo();
        info.shopNames.addAll(Arrays.asList("0001", "0003"));
        return new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class)
                .putExtra("fragmentClass", MyShopNearbyInfoListFragment.class).putExtra("shop_nearby_info", info);
    }

    /** The nearby-info list of shops 0001 and 0003, once both shops show. */
    private static RecyclerView nearbyInfoShops() {
        FragmentActivity activity = Robolectric.buildActivity(ModalActivity.class, nearbyInfoIntent()).setup().get();
        // Waits for two rows, one for each shop code.
        await(() -> find(activity, MyShopNearbyInfoListFragment.class) != null
                && count(find(activity, MyShopNearbyInfoListFragment.class).recyclerView) == 2);
        return find(activity, MyShopNearbyInfoListFragment.class).recyclerView;
    }
}
