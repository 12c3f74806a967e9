/*
 * Builds the shopping top screen from two remote sources: page info (maintenance messages, feature
 * articles, new items, free areas, menu banners, categories) and the recently viewed items list.
 * onResume creates both loaders; the page info loader hands back any cached JSON at once, which is
 * fed straight into pageInfoCallback.onSuccess so the screen fills before the network answers, and
 * the network result then arrives through the same callback. Each callback stores its result in
 * pageInfo or recentlyViewedInfo, rewrites the file cache on success, falls back to the loader's
 * cache on failure, and then calls the static bindPageData or bindRecentlyViewed to show or hide
 * each section. Failures from both loaders share failureCount, and taps on any card go through
 * itemClickListener for tracking and navigateToWebView for the page change.
 */
package net.velnebex.passport.android.view.fragment.shopping;

import app.util.AppUtils;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.navigation.NavController;


import app.api.request.PageHistoryRequest;
import app.api.request.PagedListLoader;
import app.api.request.ResponseCallback;
import app.api.auth.AuthParams;
import app.shopping.ShoppingPageRequest;
import app.shopping.cards.CardItem;
import app.shopping.cards.FreeAreaAdapter;
import app.shopping.cards.MaintenanceAdapter;
import app.shopping.cards.MenuBannerAdapter;
import app.shopping.cards.PageIndicatorListener;
import app.shopping.cards.SearchResultAdapter;
import app.shopping.cards.ShoppingActionListener;
import app.shopping.cards.ShoppingCardAdapter;
import app.shopping.cards.ShoppingCategoryAdapter;
import app.shopping.cards.SpecialArticlePagerAdapter;
import app.util.TrackingHelper;
import app.webview.PageType;
import app.text.link.WebViewUtils;
import app.cache.FileCache;
import app.cache.RequestParams;
import app.payment.request.PaymentParams;
import app.shop.catalog.ItemCategory;
import app.shop.catalog.PageHistory;

import java.util.List;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.shopping.FreeEditerArea;
import net.velnebex.passport.android.model.shopping.MaintenanceMessage;
import net.velnebex.passport.android.model.shopping.MenuBanner;
import net.velnebex.passport.android.model.shopping.SearchResultProductList;
import net.velnebex.passport.android.model.shopping.ShoppingPageInfo;
import net.velnebex.passport.android.model.shopping.SpecialArticle;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.helper.CustomNavHostFragment;

import org.json.JSONObject;

/**
 * 商品 トップ画面
 */

public class ShoppingFragment extends MujiBaseFragment implements MujiApplication.StateListener {

    /**
     * Every view field below is looked up in onCreateView and stays null until then; the static
     * bind methods use them without null checks, so binding must not run before the view exists.
     */
    public RecyclerView maintenanceRecycler;

    public ViewPager featureViewPager;

    public LinearLayout featureIndicator;

    public TextView newItemLabel;

    public AppCompatButton newItemButton;

    public RecyclerView newItemRecycler;

    public RecyclerView menuAreaRecycler;

    public TextView cmsCategoryLabel;

    public RecyclerView cmsCategoryRecycler;

    public RecyclerView freeAreaFirstRecycler;

    public RecyclerView freeAreaSecondRecycler;

    public RecyclerView freeAreaThirdRecycler;

    public TextView recentlyViewedLabel;

    public RecyclerView recentlyViewedRecycler;

    public ScrollView scrollView;

    /**
     * Kept so that countLoadFailure can find the bottom view to hide after the second failure.
     */
    public View rootView;

    /** 読み込み済みページ情報 */
    public ShoppingPageInfo pageInfo;

    /** 最近チェックした商品情報 */
    public PageHistory recentlyViewedInfo;

    /** ページ情報のローダー */
    public ShoppingPageRequest pageLoader;

    /** 最近チェックした商品のローダー */
    public PageHistoryRequest recentlyViewedLoader;

    /** 読み込み失敗回数 */
    public int failureCount = 0;

    /** ページ情報読み込み完了イベントを待ち受けします。 */
    public ResponseCallback pageInfoCallback = new ResponseCallback() {

        /** ページ情報取得に失敗しました。 */
        @Override
        public void onFailure(String errorMessage) {

            // On failure the last cached page info is shown if the loader has one; otherwise the
            // failure is counted and whatever pageInfo already holds, possibly the cache shown in
            // onResume, is bound again.
            AppUtils.log();

            // キャッシュにデータがあるか確認
            ShoppingPageInfo cachedInfo = pageLoader.getShoppingPageInfo();

            //キャッシュがあれば表示する
            if (cachedInfo != null) {
                pageInfo = cachedInfo;
                // Clearing the list makes bindPageData hide the maintenance area, so stale
                // maintenance notices from the cache are never shown.
                pageInfo.maintenanceMessages = null;
            } else {
                // Only a failure with nothing cached is counted; a cache hit is treated as a
                // usable page.
                countLoadFailure(ShoppingFragment.this);
            }
            // ページ情報を画面に表示・更新します。
            bindPageData(ShoppingFragment.this);
        }

        /** ページ情報取得に失敗しました。 */
        @Override
        public void onErrorCode(int httpResponseCode) {

            // Same cache fallback as onFailure, taken when the server answers with an HTTP error
            // code instead.
            AppUtils.log();

            // キャッシュにデータがあるか確認
            ShoppingPageInfo cachedInfo = pageLoader.getShoppingPageInfo();

            //キャッシュがあれば表示する
            if (cachedInfo != null) {
                pageInfo = cachedInfo;
                pageInfo.maintenanceMessages = null;
            } else {
                countLoadFailure(ShoppingFragment.this);
            }
            // ページ情報を画面に表示・更新します。
            bindPageData(ShoppingFragment.this);
        }

        /** ページ情報の取得が完了しました。 */
        @Override
        public void onSuccess(JSONObject json) {

            // Runs twice per resume when a cache exists: first synchronously from onResume with
            // the cached JSON, then again with the network response.
            AppUtils.log();

            // メモリ内のオブジェクトも更新
            pageInfo = new ShoppingPageInfo(json);

            ShoppingPageRequest singletonLoader = pageLoader;

            // 保存しているページ情報のキャッシュを更新
            String url = AppUtils.buildUrl(singletonLoader.context.getString(R.string.url_corporate_domain),
                    singletonLoader.context.getString(R.string.api_get_shopping_page_info));
            AuthParams auth = new AuthParams(singletonLoader.context);
            // The key is built from the same URL and saved auth parameters that onResume passes to
            // execute, so it names the same cache entry that was read there.
            String cacheKey = singletonLoader.buildCacheKey(url, auth.buildSavedParams());

            // 既にキャッシュファイルがあれば、更新する
            if (singletonLoader.readCachedJson(cacheKey) != null) {
                // キャッシュにはメンテナンスメッセージを含めない
                json.remove("maintenance_message_list");
                FileCache.writeApiCache(singletonLoader.context, cacheKey, json.toString().getBytes());

                json.toString();

                AppUtils.log();
            }

            bindPageData(ShoppingFragment.this);
        }
    };

    /** 最近チェックした商品情報読み込み完了イベントを待ち受けします。 */
    public PagedListLoader.ListListener recentlyViewedCallback = new PagedListLoader.ListListener() {

        /**
         * 最近チェックした商品情報の取得に失敗しました。
         *
         * @param errorCode エラーコード
         */
        @Override
        public void onError(int errorCode) {

            // Falls back to the cached history when the request fails with an error code; with no
            // cache the failure joins the shared failureCount.
            AppUtils.log();

            // キャッシュにデータがあるか確認
            PageHistory cachedInfo = recentlyViewedLoader.fetchPageHistory();

            // キャッシュにデータあればそれを表示
            if (cachedInfo != null) {
                recentlyViewedInfo = cachedInfo;
                bindRecentlyViewed(ShoppingFragment.this);
            } else {
                countLoadFailure(ShoppingFragment.this);
            }

            // ページ情報を画面に表示・更新します。
            bindRecentlyViewed(ShoppingFragment.this);
        }

        /** 最近チェックした商品の取得に失敗しました。 */
        @Override
        public void onFailure(PagedListLoader<?> loader) {

            // Same cache fallback as onError, taken for the loader's failure callback.
            AppUtils.log();

            // キャッシュにデータがあるか確認
            PageHistory cachedInfo = recentlyViewedLoader.fetchPageHistory();

            // キャッシュにデータあればそれを表示
            if (cachedInfo != null) {
                recentlyViewedInfo = cachedInfo;
                bindRecentlyViewed(ShoppingFragment.this);
            } else {
                countLoadFailure(ShoppingFragment.this);
            }

            // ページ情報を画面に表示・更新します。
            bindRecentlyViewed(ShoppingFragment.this);
        }

        /** 最近チェックした商品の取得が完了しました。 */
        @Override
        public void onSuccess(JSONObject json) {

            AppUtils.log();

            // Unlike the page info callback, this writes the cache on every success, whether or
            // not an entry already exists.
            recentlyViewedInfo = new PageHistory(json);

            // 認証パラメータを除いたキーでキャッシュを更新
            PageHistoryRequest singletonLoader = recentlyViewedLoader;
            RequestParams params = singletonLoader.createBaseParams();
            // app_auth_key and app_timestamp are taken out of the base parameters before the key
            // is built, so those two values never enter the cache key.
            params.map.remove("app_auth_key");
            params.map.remove("app_timestamp");
            String cacheKey = singletonLoader.buildCacheKey(singletonLoader.getUrl(), params);
            FileCache.writeApiCache(singletonLoader.context, cacheKey, json.toString().getBytes());

            json.toString();

            AppUtils.log();

            bindRecentlyViewed(ShoppingFragment.this);
        }
    };

    /** 商品一覧の表示イベントを受け取ります。 */
    public View.OnClickListener newProductClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The URL is built from the corporate domain and the new product list path, then
            // tracked and opened like any other card tap.
            String url = AppUtils.buildUrl(getString(R.string.url_corporate_domain), getString(R.string.web_url_new_product_list), true);

            // 操作をトラッキングします。
            itemClickListener.onCardClick();

            // 新商品一覧へ遷移します。
            navigateToWebView(ShoppingFragment.this, url);

        }
    };

    /**
     * The category adapter's CardItem argument: a tapped subcategory opens its web page.
     */
    public CardItem categoryListener = new CardItem() {

        // Passes the subcategory URL to the static navigateToWebView, which picks the destination
        // from the URL's page type.
        @Override
        public void navigateToWebView(String url) {
            ShoppingFragment.navigateToWebView(ShoppingFragment.this, url);
        }
    };

    /** 商品エリアの操作を受け取ります。 */
    public ShoppingActionListener itemClickListener = new CardClickListener();

    /** Tracks a tap on any card of the page; the card listeners cast to this class. */
    public class CardClickListener implements ShoppingActionListener {

        /**
         * Sends the same page tracking as onResume, but with merchantName filled in from the
         * shopping_contributor string, which onResume leaves unset.
         */
        @Override
        public void onCardClick() {

            PaymentParams trackingParams = new PaymentParams();

            trackingParams.merchantName = getString(R.string.shopping_contributor);

            Context applicationContext = getContext();

            new TrackingHelper(applicationContext).
                    trackPage(getActivity(), getString(R.string.page_name_shopping), trackingParams);
        }

    }

    /**
     * 画面の初期化を行います。
     */
    @Override
    public void initViews() {

        // Sets up the action bar for this screen: its own views hidden, the left button shown, and
        // the title set with a separate accessibility description.
        hideActionBarViews();

        showLeftButton();

        setActionBarTitleWithDescription(getString(R.string.product_title), getString(R.string.accessibility_product_title));
    }

    /**
     * 項目数に合わせてRecyclerViewの高さを設定します。
     */
    public final void setRecyclerHeight(RecyclerView recyclerView, int cardCount) {
        // Height is (image height + margin) per card plus one top margin; for example, image
        // 200px, margin 16px and 3 cards give 216 × 3 + 16 = 664px. The second term reads the
        // free_area_recycler_margin dimension as the per-card text height.
        int imageHeight = getResources().getDimensionPixelOffset(R.dimen.menu_area_image_height_normal);
        int textHeight = getResources().getDimensionPixelOffset(R.dimen.free_area_recycler_margin);
        int imageTextHeight = imageHeight + textHeight;
        int topMargin = getResources().getDimensionPixelOffset(R.dimen.free_area_recycler_margin);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = imageTextHeight * cardCount + topMargin;
        recyclerView.setLayoutParams(params);
    }

    /**
     * Runs on every resume, so both loaders are recreated, the page is bound again and
     * failureCount restarts from zero each time the screen returns.
     */
    @Override
    public void onResume() {

        // ページトラッキング
        PaymentParams trackingParams = new PaymentParams();

        Context applicationContext = getContext();

        new TrackingHelper(applicationContext).
                trackPage(getActivity(), getString(R.string.page_name_shopping), trackingParams);

        // ページ情報の取得とキャッシングも請け負う
        pageLoader = new ShoppingPageRequest(getContext());
        ResponseCallback callback = pageInfoCallback;
        String url = AppUtils.buildUrl(pageLoader.context.getString(R.string.url_corporate_domain),
                pageLoader.context.getString(R.string.api_get_shopping_page_info));
        // execute returns the cached JSON for this URL and parameters, or null when there is none;
        // the network result is delivered later through the callback.
        JSONObject cachedJson = pageLoader.execute(url, callback, new AuthParams(pageLoader.context).buildSavedParams(), true);
        // キャッシュがあれば先に表示する
        if (cachedJson != null && callback != null) {
            // Feeding the cache to onSuccess shows the page immediately. Because a cache entry now
            // exists, it also rewrites that entry with the cached JSON minus its maintenance
            // messages.
            callback.onSuccess(cachedJson);
        }

        // 最近チェックした商品もキャッシュがあるなら表示する
        recentlyViewedLoader = new PageHistoryRequest(getContext());
        recentlyViewedLoader.listener = recentlyViewedCallback;
        // Results and cache fallbacks for the recently viewed list arrive through
        // recentlyViewedCallback, which was set as the listener just before this call.
        recentlyViewedLoader.fetchNextPage();

        failureCount = 0;

        super.onResume();
    }

    /** ログイン状態変化リスナー */
    @Override
    public void onStateChanged(boolean isLoggedIn) {
        // Refreshes the cart badge whenever the login state changes, as notified through the
        // application's stateListeners list that onCreate joins.
        updateCartIcon();
    }

    /**
     * ページデータを結び付けて、ページを完成させます。
     */
    public static void bindPageData(ShoppingFragment fragment) {

        // Each section follows the same rule: a null or empty list hides it; otherwise it is made
        // visible and given a fresh adapter built from the current pageInfo, so calling this again
        // fully replaces what an earlier call showed.
        if (fragment.pageInfo != null) {

            // ここから表示
            List<MaintenanceMessage> maintenanceMessages = fragment.pageInfo.maintenanceMessages;
            if (maintenanceMessages == null || maintenanceMessages.size() == 0) {

                fragment.maintenanceRecycler.setVisibility(View.GONE);

            } else {
                fragment.maintenanceRecycler.setVisibility(View.VISIBLE);
                fragment.maintenanceRecycler.setHasFixedSize(true);
                // Nested scrolling is turned off so that the outer ScrollView handles the
                // scrolling for this list.
                fragment.maintenanceRecycler.setNestedScrollingEnabled(false);
                fragment.maintenanceRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                fragment.maintenanceRecycler.setAdapter(new MaintenanceAdapter(fragment.getContext(), fragment.pageInfo.maintenanceMessages, fragment.itemClickListener));
                fragment.maintenanceRecycler.getAdapter().notifyDataSetChanged();
            }

            List<SpecialArticle> specialArticles = fragment.pageInfo.specialArticles;

            if (specialArticles == null || specialArticles.size() == 0) {

                fragment.featureViewPager.setVisibility(View.GONE);
                fragment.featureIndicator.setVisibility(View.GONE);

            } else {
                // ページインジケーターを表示します。(ドットのみです。)
                fragment.featureViewPager.setVisibility(View.VISIBLE);

                // A single article gets no dots; the indicator appears only for two or more pages.
                if (fragment.pageInfo.specialArticles.size() > 1) {
                    fragment.featureIndicator.setVisibility(View.VISIBLE);
                } else {
                    fragment.featureIndicator.setVisibility(View.GONE);
                }

                // 特集コンテンツの画面表示部分。
                fragment.featureViewPager.setAdapter(new SpecialArticlePagerAdapter(fragment.getContext(), fragment.pageInfo.specialArticles, fragment.itemClickListener));

                PageIndicatorListener indicator = new PageIndicatorListener(fragment.getContext(), fragment.featureIndicator, fragment.featureViewPager, R.drawable.indicator_circle);
                indicator.pageCount = fragment.pageInfo.specialArticles.size();
                if (indicator.indicatorLayout != null && indicator.pageCount > 0) {
                    // Clearing first keeps listeners from earlier binds from stacking on the same
                    // ViewPager, since this method runs at least twice per resume when a cache
                    // exists.
                    indicator.viewPager.clearOnPageChangeListeners();
                    indicator.viewPager.addOnPageChangeListener(indicator);
                    Resources resources = indicator.context.getResources();
                    // Old dots are removed before rebuilding, so the dot count always equals the
                    // current article count.
                    indicator.indicatorLayout.removeAllViews();
                    // ページ数分のドットを並べます。先頭のみ選択状態・左マージンなし
                    for (int i = 0; i < indicator.pageCount; i++) {
                        View dot = new View(indicator.context);
                        // The size is multiplied by the density and then cast to int. At density
                        // 2.625 a size of 8dp becomes 21px.
                        int dotSize = (int) (resources.getDisplayMetrics().density * indicator.dotSizeDp);
                        // The margin is truncated the same way; a 4dp margin at density 2.625 is
                        // 10.5 and becomes 10px. The first dot gets no left margin so the row
                        // starts flush.
                        int dotMargin = (int) (resources.getDisplayMetrics().density * indicator.dotMarginDp);
                        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                        if (i == 0) {
                            dotMargin = 0;
                        }
                        dotParams.setMargins(dotMargin, 0, 0, 0);
                        dot.setLayoutParams(dotParams);
                        dot.setBackgroundResource(indicator.dotResId);
                        dot.setSelected(i == 0);
                        indicator.indicatorLayout.addView(dot);
                    }
                }
                // Syncs the selected dot with the indicator's currentPosition after the dots are
                // built, since the loop only marked the first dot.
                indicator.selectIndicator(indicator.currentPosition);

            }

            List<SearchResultProductList> searchResultProducts = fragment.pageInfo.searchResultProducts;
            if (searchResultProducts == null || searchResultProducts.size() == 0) {

                fragment.newItemLabel.setVisibility(View.GONE);
                fragment.newItemButton.setVisibility(View.GONE);
                fragment.newItemRecycler.setVisibility(View.GONE);


            } else {
                fragment.newItemLabel.setVisibility(View.VISIBLE);
                fragment.newItemButton.setVisibility(View.VISIBLE);
                fragment.newItemRecycler.setVisibility(View.VISIBLE);
                // 新商品の画面表示部分
                fragment.newItemRecycler.setHasFixedSize(true);
                fragment.newItemRecycler.setNestedScrollingEnabled(false);
                fragment.newItemRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                fragment.newItemRecycler.setAdapter(new SearchResultAdapter(fragment.getContext(), fragment.pageInfo.searchResultProducts, fragment.itemClickListener));
                fragment.newItemRecycler.getAdapter().notifyDataSetChanged();

                // 横スクロールに切り替えます。
                fragment.newItemRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));

            }

            List<FreeEditerArea> freeAreaFirst = fragment.pageInfo.freeArea1;

            if (freeAreaFirst == null || freeAreaFirst.size() == 0) {

                fragment.freeAreaFirstRecycler.setVisibility(View.GONE);

            } else {
                // フリーエリア1の画面表示部分
                fragment.freeAreaFirstRecycler.setVisibility(View.VISIBLE);
                fragment.freeAreaFirstRecycler.setHasFixedSize(true);
                fragment.freeAreaFirstRecycler.setNestedScrollingEnabled(false);
                fragment.freeAreaFirstRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                fragment.freeAreaFirstRecycler.setAdapter(new FreeAreaAdapter(fragment.getContext(), fragment.pageInfo.freeArea1, fragment.itemClickListener));
                fragment.freeAreaFirstRecycler.getAdapter().notifyDataSetChanged();
                // The list gets an explicit height from its card count through setRecyclerHeight.
                fragment.setRecyclerHeight(fragment.freeAreaFirstRecycler, fragment.pageInfo.freeArea1.size());
            }

            List<MenuBanner> menuBanner = fragment.pageInfo.menuBanners;

            if (menuBanner == null || menuBanner.size() == 0) {
                fragment.menuAreaRecycler.setVisibility(View.GONE);

            } else {
                // メニューバナーの画面表示部分
                fragment.menuAreaRecycler.setVisibility(View.VISIBLE);
                fragment.menuAreaRecycler.setHasFixedSize(true);
                fragment.menuAreaRecycler.setNestedScrollingEnabled(false);
                fragment.menuAreaRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                fragment.menuAreaRecycler.setAdapter(new MenuBannerAdapter(fragment.getContext(), fragment.pageInfo.menuBanners, fragment.itemClickListener));
                fragment.menuAreaRecycler.getAdapter().notifyDataSetChanged();
                ViewGroup.LayoutParams params = fragment.menuAreaRecycler.getLayoutParams();
                int imageHeight = fragment.getResources().getDimensionPixelOffset(R.dimen.menu_area_image_height_normal);
                int textHeight = fragment.getResources().getDimensionPixelOffset(R.dimen.menu_area_text_height);
                int imageAndTextHeight = imageHeight + textHeight;
                int topMargin = fragment.getResources().getDimensionPixelOffset(R.dimen.free_area_recycler_margin);
                int bottomMargin = fragment.getResources().getDimensionPixelOffset(R.dimen.free_area_recycler_margin);
                int singleViewHeight = imageAndTextHeight + topMargin;
                // Height is (image + text + top margin) per banner plus one bottom margin; for
                // example, image 200px, text 40px, margin 16px and 2 banners give 256 × 2 + 16 =
                // 528px.
                params.height = singleViewHeight * fragment.pageInfo.menuBanners.size() + bottomMargin;
                fragment.menuAreaRecycler.setLayoutParams(params);
            }


            List<FreeEditerArea> freeAreaSecond = fragment.pageInfo.freeArea2;
            if (freeAreaSecond == null || freeAreaSecond.size() == 0) {

                fragment.freeAreaSecondRecycler.setVisibility(View.GONE);

            } else {
                // フリーエリア2の画面表示部分
                fragment.freeAreaSecondRecycler.setVisibility(View.VISIBLE);
                fragment.freeAreaSecondRecycler.setHasFixedSize(true);
                fragment.freeAreaSecondRecycler.setNestedScrollingEnabled(false);
                fragment.freeAreaSecondRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                fragment.freeAreaSecondRecycler.setAdapter(new FreeAreaAdapter(fragment.getContext(), fragment.pageInfo.freeArea2, fragment.itemClickListener));
                fragment.freeAreaSecondRecycler.getAdapter().notifyDataSetChanged();
                // Second free area, sized by card count in the same way as the first.
                fragment.setRecyclerHeight(fragment.freeAreaSecondRecycler, fragment.pageInfo.freeArea2.size());
            }
            List<FreeEditerArea> freeAreaThird = fragment.pageInfo.freeArea3;
            if (freeAreaThird == null || freeAreaThird.size() == 0) {

                fragment.freeAreaThirdRecycler.setVisibility(View.GONE);

            } else {
                // フリーエリア3の画面表示部分
                fragment.freeAreaThirdRecycler.setVisibility(View.VISIBLE);
                fragment.freeAreaThirdRecycler.setHasFixedSize(true);
                fragment.freeAreaThirdRecycler.setNestedScrollingEnabled(false);
                fragment.freeAreaThirdRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                fragment.freeAreaThirdRecycler.setAdapter(new FreeAreaAdapter(fragment.getContext(), fragment.pageInfo.freeArea3, fragment.itemClickListener));
                fragment.freeAreaThirdRecycler.getAdapter().notifyDataSetChanged();
                // Third free area, sized by card count in the same way as the first.
                fragment.setRecyclerHeight(fragment.freeAreaThirdRecycler, fragment.pageInfo.freeArea3.size());
            }

            List<ItemCategory> categories = fragment.pageInfo.categories;

            if (categories == null || categories.size() == 0) {

                fragment.cmsCategoryLabel.setVisibility(View.GONE);
                fragment.cmsCategoryRecycler.setVisibility(View.GONE);

            } else {
                // カテゴリー案内の画面表示部分
                fragment.cmsCategoryLabel.setVisibility(View.VISIBLE);
                fragment.cmsCategoryRecycler.setVisibility(View.VISIBLE);
                fragment.cmsCategoryRecycler.setHasFixedSize(true);
                fragment.cmsCategoryRecycler.setNestedScrollingEnabled(false);
                fragment.cmsCategoryRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                ShoppingCategoryAdapter categoryAdapter = new ShoppingCategoryAdapter(fragment.getContext(), fragment.pageInfo.categories, fragment.categoryListener, fragment.itemClickListener);
                fragment.cmsCategoryRecycler.setAdapter(categoryAdapter);
                fragment.cmsCategoryRecycler.getAdapter().notifyDataSetChanged();

                // サブカテゴリーは2列で表示するため、行数を切り上げで数えます。
                int totalRowCount = 0;
                // size is reused below to add one label height per category.
                int size = fragment.pageInfo.categories.size(); // 事前取得する
                for (int i = 0; i < size; i++) {
                    // Rounds up by adding the remainder: 5 subcategories give 2 + 1 = 3 rows, and
                    // 4 give 2 + 0 = 2 rows. Every category's subcategories list must be non-null.
                    totalRowCount += (fragment.pageInfo.categories.get(i).subcategories.size() / 2) + (fragment.pageInfo.categories.get(i).subcategories.size() % 2);
                }
                int categoryLabelHeight = fragment.getResources().getDimensionPixelOffset(R.dimen.category_label_height);
                int anotherLabelHeight = fragment.getResources().getDimensionPixelOffset(R.dimen.margin_top_huge);
                int marginBottom = fragment.getResources().getDimensionPixelOffset(R.dimen.margin_bottom_normal);
                int cardViewHeight = fragment.getResources().getDimensionPixelOffset(R.dimen.category_image_card_view_height);
                int cardViewImageHeight = fragment.getResources().getDimensionPixelSize(R.dimen.category_image_card_view_space) ;
                int cardViewSpace = fragment.getResources().getDimensionPixelSize(R.dimen.category_image_card_view_margin) ;
                // One row is the card height plus twice the image spacing plus the card margin;
                // each category also adds its label, a top margin and a bottom margin.
                int singleHeight = cardViewHeight + (cardViewImageHeight * 2) + cardViewSpace;
                int labelHeight = categoryLabelHeight + anotherLabelHeight + marginBottom;

                // The cast requires the list's parent to be a ConstraintLayout; any other parent
                // throws ClassCastException here.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fragment.cmsCategoryRecycler.getLayoutParams();
                params.width = ConstraintLayout.LayoutParams.MATCH_PARENT; // 横幅いっぱいにします。
                // For example, with a 300px row, 3 rows, an 80px label block and 2 categories, the
                // height is 900 + 160 = 1060px.
                params.height = (singleHeight * totalRowCount) + (labelHeight * size); // RecyclerViewの高さを行数×一行の高さとラベル分の高さに設定します。
                // 0 is ConstraintLayout's PARENT_ID, so both sides are pinned to the parent.
                params.leftToLeft = 0; // 親ID
                params.rightToRight = 0; // 親ID
                params.topToBottom = R.id.cms_category_label; // カテゴリーラベルの下に配置します。
                fragment.cmsCategoryRecycler.setLayoutParams(params);
            }

        } else {

            // With no page info at all, the page sections are hidden; the recently viewed area is
            // left to bindRecentlyViewed.
            fragment.cmsCategoryLabel.setVisibility(View.GONE);
            fragment.cmsCategoryRecycler.setVisibility(View.GONE);
            fragment.maintenanceRecycler.setVisibility(View.GONE);
            fragment.featureViewPager.setVisibility(View.GONE);
            fragment.freeAreaFirstRecycler.setVisibility(View.GONE);
            fragment.menuAreaRecycler.setVisibility(View.GONE);
            fragment.freeAreaSecondRecycler.setVisibility(View.GONE);
            fragment.freeAreaThirdRecycler.setVisibility(View.GONE);
            fragment.newItemLabel.setVisibility(View.GONE);
            fragment.newItemButton.setVisibility(View.GONE);
            fragment.newItemRecycler.setVisibility(View.GONE);

        }

        // 一番上までスクロールします。
        fragment.scrollView.scrollTo(0, fragment.scrollView.getTop());

        // データ表示完了のためプログレスバーを消します。
        ((MainActivity)fragment.getActivity()).setProgressVisible(false);
    }

    /**
     * 読み込み失敗回数を数えるメソッド
     */
    public static void countLoadFailure(ShoppingFragment fragment) {

        // Uses == rather than >=, so the alert and hiding happen once when the count reaches 2;
        // later failures show nothing until onResume resets the count.
        ++fragment.failureCount;
        /**
         * 2回読み込みエラーが発生したらエラーメッセージを表示します。
         */
        if (fragment.failureCount == 2) {
            fragment.showAlertDialog(fragment.getString(R.string.api_error_message_failed_get_data));
            // エラーの場合は下部ビューを非表示にする
            fragment.rootView.findViewById(R.id.shopping_fragment_bottom_view).setVisibility(View.GONE);
        }
    }

    /**
     * 最近チェックした商品を結び付けます。
     */

    public static void bindRecentlyViewed(ShoppingFragment fragment) {

        // Hides the label and list when there is no history or it is empty; otherwise a new
        // horizontal card list replaces the previous one.
        if (fragment.recentlyViewedInfo == null || fragment.recentlyViewedInfo.pageHistory.size() == 0) {

            fragment.recentlyViewedLabel.setVisibility(View.GONE);
            fragment.recentlyViewedRecycler.setVisibility(View.GONE);

        } else {

            fragment.recentlyViewedLabel.setVisibility(View.VISIBLE);
            fragment.recentlyViewedRecycler.setVisibility(View.VISIBLE);
            fragment.recentlyViewedRecycler.setHasFixedSize(true);
            fragment.recentlyViewedRecycler.setNestedScrollingEnabled(false);
            fragment.recentlyViewedRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
            fragment.recentlyViewedRecycler.setAdapter(new ShoppingCardAdapter(fragment.getContext(), fragment.recentlyViewedInfo.pageHistory, fragment.itemClickListener));
            fragment.recentlyViewedRecycler.getAdapter().notifyDataSetChanged();
            // As with the new item list, the vertical manager is swapped for a horizontal one
            // after the adapter is set.
            fragment.recentlyViewedRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * URLの種別に応じたWebView画面へ遷移します。
     *
     * @param url 遷移先のURL
     */
    public static void navigateToWebView(ShoppingFragment fragment, String url) {

        // Requires the hosting activity to hold a CustomNavHostFragment under nav_host_fragment;
        // anything else throws ClassCastException or NullPointerException.
        NavController navController = ((CustomNavHostFragment) fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();

        // URLから遷移ページの種別を判定し、遷移します。
        int type = WebViewUtils.resolvePageType(fragment.getContext(), url);

        ((MainActivity) fragment.getActivity()).bindBackButton();
        ((MainActivity) fragment.getActivity()).bindCloseButton();

        if (url == null) {
            throw new IllegalArgumentException("Argument \"web_view_url\" is marked as non-null but was passed a null value.");
        }

        // Product detail pages get an empty share_title; the other-detail branch also passes the
        // URL as share_url.
        if (PageType.ProductDetail.getType() == type) {
            // 個別商品ページ
            Bundle args = new Bundle();
            args.putString("web_view_url", url);
            args.putString("share_title", null);
            navController.navigate(R.id.action_shopping_fragment_to_product_detail_web_view, args, null);

        } else if (PageType.ProductList.getType() == type) {
            // 商品一覧ページ
            Bundle args = new Bundle();
            args.putString("web_view_url", url);
            navController.navigate(R.id.action_shopping_fragment_to_product_list_web_view, args, null);

        } else if (PageType.OtherDetail.getType() == type) {
            // その他の詳細ページ
            Bundle args = new Bundle();
            args.putString("web_view_url", url);
            args.putString("share_title", null);
            args.putString("share_url", url);
            navController.navigate(R.id.action_shopping_fragment_to_other_detail_web_view, args, null);

        } else if (PageType.OtherList.getType() == type) {
            // その他のページ
            Bundle args = new Bundle();
            args.putString("web_view_url", url);
            navController.navigate(R.id.action_shopping_fragment_to_other_list_web_view, args, null);

        } else {
            // 種別不明のページ
            Bundle args = new Bundle();
            args.putString("web_view_url", url);
            navController.navigate(R.id.action_shopping_fragment_to_other_list_web_view, args, null);
        }

    }

    /**
     * The fragment adds itself to the application's static stateListeners list, so onStateChanged
     * is called until onDestroy removes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // カート個数バッジのリアルタイム更新のためログイン状態変化リスナーとして登録
        MujiApplication.stateListeners.add(this);
    }

    /** Leaves the application's state listeners that onCreate joined. */
    @Override
    public void onDestroy() {
        MujiApplication.stateListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as onCreateView requires; the fragment
        // manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_shopping, container, false);

        // スクロールビュー
        scrollView = (ScrollView) rootView.findViewById(R.id.shopping_scroll);
        // メンテナンス情報エリア
        maintenanceRecycler = rootView.findViewById(R.id.maintenance_recycler);
        // フィーチャー・エリア
        featureViewPager = rootView.findViewById(R.id.feature_area);
        //インジケーター
        featureIndicator = rootView.findViewById(R.id.feature_area_indicator);
        // フリーエリア1
        freeAreaFirstRecycler = rootView.findViewById(R.id.free_area_first_recycler);
        // 新商品エリア・ラベル
        newItemLabel = rootView.findViewById(R.id.shopping_new_item_label);
        // 新商品エリア・ボタン
        newItemButton = rootView.findViewById(R.id.shopping_new_item_button);
        // 新商品エリア・リスト
        newItemRecycler = rootView.findViewById(R.id.new_item_area_recycler);
        // メニューバナー・エリア
        menuAreaRecycler = rootView.findViewById(R.id.menu_area_recycler);
        // カテゴリー案内ラベル
        cmsCategoryLabel = rootView.findViewById(R.id.cms_category_label);
        // カテゴリー案内エリア
        cmsCategoryRecycler = rootView.findViewById(R.id.cms_category_recycler);
        // フリーエリア2
        freeAreaSecondRecycler = rootView.findViewById(R.id.free_area_second_recycler);
        // 最近チェック・アイテムラベル
        recentlyViewedLabel = rootView.findViewById(R.id.shopping_recently_viewed_item_label);
        // 最近チェック・アイテムリスト
        recentlyViewedRecycler = rootView.findViewById(R.id.recently_viewed_item_area_recycler);
        // フリーエリア3
        freeAreaThirdRecycler = rootView.findViewById(R.id.free_area_third_recycler);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // メイン画面に対するプログレスバーを表示します。
        ((MainActivity) getActivity()).setProgressVisible(true);

        // 商品一覧・ボタンエリアのイベント
        newItemButton.setOnClickListener(newProductClickListener);
    }

}
