/*
 * Exercises the favourite tabs and the delivery list screens against the stub server, with a
 * signed-in context set up by ApiTestSupport. Screens are reached either through MainActivity, by
 * switching its bottom navigation to favourites, or by hosting the fragment directly in
 * ModalActivity through the fragmentClass extra. Each test acts through views, confirms dialogs
 * with their positive button and a short looper idle, then polls with await until both the stub's
 * stored data and the screen reflect the change. The h1600dp qualifier gives a tall screen so
 * every row is laid out and reachable by getChildAt. The last two tests destroy the activity or
 * stop the server mid-load to check what happens on reload.
 */
package net.velnebex.passport.android.view.fragment.favorite;

import static app.api.request.ApiTestSupport.await;
import static app.api.request.ApiTestSupport.find;
import static net.velnebex.passport.android.view.fragment.membershipcard.MembershipCardFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.favorite.FavoriteArticleRequest;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.FavoriteDeleteConfirmDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.membershipcard.MembershipCardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stub.server.StubServer;

/** The favourite tabs and the delivery list against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FavoriteAndDeliveryTest {
    /**
     * Key of the member's data in the stub; the delivery screen shows it in groups of four digits.
     */
    static final String MEMBER = "2000000000000017";
    private StubServer server;

    @Before
    public void setUp() {
        server = app.api.request.ApiTestSupport.startServer();
        app.api.request.ApiTestSupport.signedInContext();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void favoriteTabListsClippedArticlesAndDeletesOneAfterConfirming() {
        // The membership card fragment is looked up first, and only then is the tab switched to
        // favourites.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("target", "6");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        find(activity, MembershipCardFragment.class);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.favorite_fragment);
        FavoriteTabArticleFragment tab = find(activity, FavoriteTabArticleFragment.class);
        // articles stays null until the first load is answered.
        await(() -> tab.articles != null);
        RecyclerView list = tab.articleRecyclerView;
        assertEquals(1, list.getAdapter().getItemCount());
        // The stub's seed holds one favourite article.
        assertEquals("冬の新商品のご案内", text(list.getChildAt(0), R.id.favorite_article_title));

        list.getChildAt(0).findViewById(R.id.favorite_article_card_button).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // The server's list is checked before the screen, since the delete goes out as a request
        // and the list refreshes after it.
        await(() -> server.favoriteArticleIds(MEMBER).isEmpty());
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
    }

    @Test
    public void productAndEventTabsListTheFavoritesAndDeleteOneEach() {
        FavoriteTabProductFragment products = open(FavoriteTabProductFragment.class);
        await(() -> products.recyclerView.getAdapter() != null);
        // The seed holds two favourite products and one favourite event.
        assertEquals(2, products.recyclerView.getAdapter().getItemCount());
        products.recyclerView.getChildAt(0).findViewById(R.id.favorite_product_delete_button).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        await(() -> server.member(MEMBER).getAsJsonArray("favoriteProducts").size() == 1);
        await(() -> products.recyclerView.getAdapter().getItemCount() == 1);

        FavoriteTabEventFragment events = open(FavoriteTabEventFragment.class);
        await(() -> events.eventRecyclerView.getAdapter() != null);
        assertEquals(1, events.eventRecyclerView.getAdapter().getItemCount());
        events.eventRecyclerView.getChildAt(0).findViewById(R.id.favorite_event_card_button).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        await(() -> server.member(MEMBER).getAsJsonArray("favoriteEvents").size() == 0);
    }

    @Test
    public void deliveryListShowsTheBarcodeAndDeletesOnlyTheCheckedItems() {
        // Adds a third item to the stub's two seeded deliveries before the screen opens, so it
        // loads three.
        JsonObject third = new JsonObject();
        third.addProperty("jan", "4550002000011");
        third.addProperty("qty", 1);
        third.addProperty("sequence_no", 3);
        server.deliveryList(MEMBER).add(third);
        DeliveryListFragment deliveries = open(DeliveryListFragment.class);
        View root = deliveries.getView();
        await(() -> deliveries.deliveries.size() == 3);
        assertEquals("2000 0000 0000 0017", text(root, R.id.delivery_list_barcode_number));
        assertEquals("Items to deliver: 3", text(root, R.id.delivery_list_delivery_item_label));

        root.findViewById(R.id.delivery_list_delete_item).performClick();
        DeliveryListDeleteFragment delete = find((FragmentActivity) deliveries.getActivity(), DeliveryListDeleteFragment.class);
        // All three rows must be laid out to be clicked, which relies on the tall screen.
        await(() -> delete.recyclerView != null && delete.recyclerView.getChildCount() == 3);
        // Nothing checked: the delete button refuses.
        assertFalse(delete.deleteButton.isEnabled());
        // One row is checked by its checkbox and the next by tapping the row; both count, so
        // deleting them leaves only the added item.
        delete.recyclerView.getChildAt(0).findViewById(R.id.delivery_item_check).performClick();
        delete.recyclerView.getChildAt(1).findViewById(R.id.delivery_item_row).performClick();
        assertTrue(delete.deleteButton.isEnabled());
        delete.deleteButton.performClick();
        FavoriteDeleteConfirmDialogFragment dialog = find((FragmentActivity) delete.getActivity(), FavoriteDeleteConfirmDialogFragment.class);
        confirm((AlertDialog) dialog.getDialog());
        await(() -> server.deliveryList(MEMBER).size() == 1);
        assertEquals("4550002000011", server.deliveryList(MEMBER).get(0).getAsJsonObject().get("jan").getAsString());
    }

    @Test
    public void changedCountStaysAfterRebindingAndIsSent() {
        DeliveryListFragment deliveries = open(DeliveryListFragment.class);
        await(() -> deliveries.deliveries.size() == 2);
        deliveries.getView().findViewById(R.id.delivery_list_edit_count).performClick();
        DeliveryListUpdateCountFragment update = find((FragmentActivity) deliveries.getActivity(), DeliveryListUpdateCountFragment.class);
        await(() -> update.getView() != null);
        RecyclerView list = update.getView().findViewById(R.id.delivery_list_update_count_item_recycler);
        await(() -> list.getChildCount() > 0);
        assertFalse(update.updateButton.isEnabled());
        // Raising the first row's count to 3 enables the update button.
        list.getChildAt(0).findViewById(R.id.delivery_item_increase).performClick();
        assertTrue(update.updateButton.isEnabled());

        // A row bound again, as after scrolling, shows the edited count.
        RecyclerView.ViewHolder again = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(again, 0);
        assertEquals("3", text(again.itemView, R.id.delivery_item_quantity));

        update.updateButton.performClick();
        // The update sends the new count, 3, to the stub.
        await(() -> server.deliveryList(MEMBER).get(0).getAsJsonObject().get("qty").getAsInt() == 3);
    }

    @Test
    public void favoriteArticlesAnsweredAfterMainIsClosedAreDroppedWithoutACrash() {
        // Resuming makes the tab reload; its loader is kept, and the activity is destroyed before
        // the answer comes. The test passes when the answer arrives without a crash.
        ActivityController<MainActivity> main = mainOnFavorites();
        FavoriteTabArticleFragment tab = find(main.get(), FavoriteTabArticleFragment.class);
        await(() -> tab.articles != null);
        // Back in the app the tab reloads its articles; the member closes the app before they arrive.
        main.pause().resume();
        FavoriteArticleRequest reload = tab.articleLoader;
        main.pause().stop().destroy();
        await(() -> !reload.items.isEmpty());
    }

    @Test
    public void articlesAreListedAfreshWhenTheTabReturnsAfterTheNextPageFailed() {
        JsonArray favorites = server.member(MEMBER).getAsJsonArray("favoriteArticles");
        // The original plus 20 copies makes 21 articles: a full page of 20 and one more.
        for (int i = 0; i < 20; i++) {
            favorites.add(favorites.get(0).deepCopy()); // a page of 20 and one more
        }
        ActivityController<MainActivity> main = mainOnFavorites();
        FavoriteTabArticleFragment tab = find(main.get(), FavoriteTabArticleFragment.class);
        await(() -> tab.articles != null);
        server.stop();
        // With the server stopped, scrolling to row 19 asks for the next page; that request fails
        // and the empty view is shown.
        tab.articleRecyclerView.scrollToPosition(19);
        await(() -> tab.emptyView.getVisibility() == View.VISIBLE);
        // The stub comes back with its seed: one favourite article.
        server = app.api.request.ApiTestSupport.startServer();
        main.pause().resume();
        FavoriteArticleRequest reload = tab.articleLoader;
        await(() -> !reload.items.isEmpty());
        assertEquals(View.VISIBLE, tab.articleRecyclerView.getVisibility());
        assertEquals(1, tab.articleRecyclerView.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------------------------------

    /** Main switched to the favourite tab. */
    private static ActivityController<MainActivity> mainOnFavorites() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("target", "6");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        find(main.get(), MembershipCardFragment.class);
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.favorite_fragment);
        return main;
    }

    /** A screen that nothing opens, run in ModalActivity as the app hosts its screens. */
    private static <T extends Fragment> T open(Class<T> type) {
        // ModalActivity builds the fragment named by the fragmentClass extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class).putExtra("fragmentClass", type);
        return find(Robolectric.buildActivity(ModalActivity.class, intent).setup().get(), type);
    }

    private static void confirm(AlertDialog dialog) {
        // The positive button confirms; the 10 ms idle runs the work it posts on the main looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }}
