/*
 * Shows newsletter articles from the user's favorite shops in a four-column grid that fetches more
 * pages as the user scrolls to the bottom. On a reload, onResume creates a store loader and a news
 * loader. The store callback fills favoriteStoreNames and hasNoFavorites and then asks the news
 * loader for its next page, so news loading starts only after the store request ends, whatever its
 * outcome. The news callback either tells the existing adapter that rows were inserted or rebuilds
 * the whole grid through refreshNewsList. The parent tab fragment's maps and the activity's flag
 * map decide whether onResume reloads, and the scroll spot is kept in static fields until
 * onDestroy.
 */
package net.velnebex.passport.android.view.fragment.myshop;

import app.util.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import app.api.request.FavoriteStoreListRequest;
import app.api.request.PagedListLoader;
import app.api.request.ResponseCallback;
import app.favorite.FavoriteArticleRequest;
import app.news.NewsRequest;
import app.myshop.favorite.AllShopsListener;
import app.myshop.favorite.ArticleActionListener;
import app.myshop.favorite.ArticleListMarker;
import app.myshop.favorite.FavoriteStoreAdapter;
import app.myshop.favorite.RefreshListener;
import app.payment.request.PaymentParams;
import app.util.GridSpanSizeLookup;
import app.util.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.FavoriteStore;
import net.velnebex.passport.android.model.News;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShopTabShopNewsletterFragment extends MujiBaseFragment {
    public List<FavoriteStore> favoriteStores;
    public List<String> favoriteStoreNames = new ArrayList<>();
    public List<News> newsList;
    public List<Object> headerItems = new ArrayList<>();
    public boolean hasNoFavorites;
    public FavoriteStoreListRequest favoriteStoreLoader;
    public NewsRequest newsLoader;
    /**
     * Static, so the saved scroll spot is shared by every instance and outlives this one; onPause
     * writes it, refreshNewsList reads it and onDestroy zeroes it.
     */
    public static int savedScrollPosition;
    public static int savedScrollOffset;
    public TextView emptyView;
    public RecyclerView recyclerView;
    public View rootView;
    public ProgressBar loadingBar;
    public LinearLayoutManager layoutManager;
    /**
     * Set by the scroll listener so that the next news success is handled as an added page instead
     * of a full rebuild.
     */
    public boolean loadMoreRequested = false;
    /**
     * Stops a second page request while one is running; it is cleared after an added page succeeds
     * or when onResume reloads.
     */
    public boolean loadingMore;
    /**
     * After a news failure, scrolling requests no more pages until a later success clears this.
     */
    public boolean hasLoadError;
    /**
     * selectedNews, selectedNewsFlag, selectedNewsIndex and selectedItemPosition are kept from the
     * last opened article so that countCallback can update that exact item and row on return.
     */
    public News selectedNews;
    public int selectedNewsIndex;
    public int selectedItemPosition;
    /**
     * Adapter position where the next page's first news row goes: the news count plus one leading
     * row, or plus two when header items exist.
     */
    public int nextItemPosition;
    public boolean selectedNewsFlag;
    public FavoriteArticleRequest countRequest;
    public String fragmentName = MyShopTabShopNewsletterFragment.class.getName();
    /**
     * Set when an article is opened; onResume uses it to ask for the article's favorite count and
     * to skip a full reload, then clears it.
     */
    public boolean needsCountRefresh;

    /**
     * Every outcome rebuilds favoriteStoreNames from the shop codes and then starts the news
     * request. Success reads getItems, while failure and error read getFavoriteStores.
     */
    public PagedListLoader.ListListener favoriteStoreCallback = new PagedListLoader.ListListener() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            AppUtils.log();
            favoriteStores = favoriteStoreLoader.getItems();
            if (favoriteStores == null || favoriteStores.size() == 0) {
                favoriteStoreNames.clear();
                headerItems.clear();
                hasNoFavorites = true;
            } else {
                favoriteStoreNames.clear();
                for (FavoriteStore store : favoriteStores) {
                    favoriteStoreNames.add(store.shopCd);
                }
                hasNoFavorites = false;
            }
            newsLoader.fetchNextPage();
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            favoriteStores = favoriteStoreLoader.getFavoriteStores();
            if (favoriteStores == null) {
                favoriteStoreNames.clear();
                // Only a failed store request with no list nulls headerItems; refreshNewsList then
                // treats the grid as having no header, and onResume makes a new list before the
                // next reload.
                headerItems = null;
                hasNoFavorites = false;
            } else if (favoriteStores.size() == 0) {
                favoriteStoreNames.clear();
                headerItems.clear();
                hasNoFavorites = true;
            } else {
                favoriteStoreNames.clear();
                for (FavoriteStore store : favoriteStores) {
                    favoriteStoreNames.add(store.shopCd);
                }
                hasNoFavorites = false;
            }
            newsLoader.fetchNextPage();
        }

        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            favoriteStores = favoriteStoreLoader.getFavoriteStores();
            if (favoriteStores == null) {
                favoriteStoreNames.clear();
                headerItems = null;
                hasNoFavorites = false;
            } else if (favoriteStores.size() == 0) {
                favoriteStoreNames.clear();
                headerItems.clear();
                hasNoFavorites = true;
            } else {
                favoriteStoreNames.clear();
                for (FavoriteStore store : favoriteStores) {
                    favoriteStoreNames.add(store.shopCd);
                }
                hasNoFavorites = false;
            }
            newsLoader.fetchNextPage();
        }
    };

    public PagedListLoader.ListListener newsCallback = new PagedListLoader.ListListener() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            AppUtils.log();
            hasLoadError = false;
            newsList = newsLoader.getItems();
            loadingBar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setProgressVisible(false);
            // A page fetched by the scroll listener only inserts its new rows; any other success
            // rebuilds the adapter.
            if (loadMoreRequested) {
                List<Object> contentItems = new ArrayList<>();
                // News items start after two leading rows when there are header items, else after one
                int newsStartIndex = headerItems != null && headerItems.size() > 0 ? nextItemPosition - 2 : nextItemPosition - 1;
                // Example: with header items and 10 news before the page, nextItemPosition is 12
                // and the loop starts at news 10; if the list now holds 20, it inserts 10 rows at
                // position 12 and moves nextItemPosition to 22.
                for (int i = newsStartIndex; i < newsList.size(); i++) {
                    contentItems.add(newsList.get(i));
                }
                recyclerView.getAdapter().notifyItemRangeInserted(nextItemPosition, contentItems.size());
                nextItemPosition = headerItems != null && headerItems.size() != 0 ? newsList.size() + 2 : newsList.size() + 1;
                loadMoreRequested = false;
                loadingMore = false;
            } else {
                refreshNewsList(MyShopTabShopNewsletterFragment.this);
            }
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            hasLoadError = true;
            loadingBar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setProgressVisible(false);
            // The loader's current list is used, so items that already loaded stay shown; the
            // alert appears only when stores, header items and news are all null.
            newsList = newsLoader.getNewsList();
            showLoadError(MyShopTabShopNewsletterFragment.this);
            refreshNewsList(MyShopTabShopNewsletterFragment.this);
        }

        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            hasLoadError = true;
            loadingBar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setProgressVisible(false);
            newsList = newsLoader.getNewsList();
            showLoadError(MyShopTabShopNewsletterFragment.this);
            refreshNewsList(MyShopTabShopNewsletterFragment.this);
        }
    };

    // Loads the next page of newsletters once the list is scrolled to the bottom
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) being false means the bottom is reached. The request is
            // skipped when the loader has no more pages, after a failure, or while a page is still
            // loading.
            if (!recyclerView.canScrollVertically(1) && newsLoader.hasMore &&
                    !hasLoadError && !loadingMore) {
                loadingMore = true;
                loadingBar.setVisibility(View.VISIBLE);
                loadMoreRequested = true;
                newsLoader.fetchNextPage();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    public AllShopsListener searchClickListener = new AllShopsListener() {
        @Override
        public void onAllShopsClicked() {
            // Opens the shop search screen inside the modal activity, with 110 as the request code
            // for the result.
            Intent startModalIntent = new Intent(getActivity(), ModalActivity.class);
            startModalIntent.putExtra("fragmentClass",
                    ShopSearchFragment.class);
            startActivityForResult(startModalIntent, 110);
        }
    };

    public ArticleListMarker emptyListener = new ArticleListMarker() {
    };

    public ArticleActionListener newsClickListener = new ArticleActionListener() {
        @Override
        public void onArticleSelected(News news, boolean isFavorite, int newsPosition, int itemPosition) {
            // Tracking is sent only when the article has both an id and an issue date; the page
            // detail joins the issue date's characters at index 2 to 7 with the article id.
            if (!TextUtils.isEmpty(news.newsId) && !TextUtils.isEmpty(news.issueDate)) {
                String pageName = getString(R.string.page_name_from_muji_article) + news.title;
                PaymentParams paymentParams = new PaymentParams();
                paymentParams.deviceInfo = news.issueDate.substring(2, 8) + "_" + news.newsId;
                paymentParams.merchantName = getString(R.string.from_muji_article_contributor);
                Context context = getContext();
                TrackingHelper trackingHelper = new TrackingHelper(context);
                trackingHelper.trackPage(getActivity(), pageName, paymentParams);
            }
            selectedNews = news;
            selectedNewsFlag = isFavorite;
            selectedNewsIndex = newsPosition;
            selectedItemPosition = itemPosition;
            // The flag makes the next onResume check this article's clip state and skip the full
            // reload.
            needsCountRefresh = true;
        }

    };

    public RefreshListener tabSwitchListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            // Enables every tab in the parent for reloading, then disables this one.
            if (getParentFragment() instanceof MyShopTabFragment) {
                MyShopTabFragment myShopTabFragment = (MyShopTabFragment) getParentFragment();
                myShopTabFragment.setAllEnabled(true);
                myShopTabFragment.setEnabled(fragmentName, false);
            }
        }
    };

    public ResponseCallback countCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            AppUtils.log();
            try {
                // A count of zero marks the remembered article as not clipped and any other count
                // marks it as clipped; only its row at the remembered adapter position is redrawn.
                if (jsonObject.getInt("count") == 0) {
                    newsList.get(selectedNewsIndex).clipStatus = false;
                    recyclerView.getAdapter().notifyItemChanged(selectedItemPosition);
                } else {
                    newsList.get(selectedNewsIndex).clipStatus = true;
                    recyclerView.getAdapter().notifyItemChanged(selectedItemPosition);
                }
            } catch (JSONException e) {
                AppUtils.log();
                e.getLocalizedMessage();
            }
        }

        @Override
        public void onFailure(String str) {
            AppUtils.log();
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();
        }
    };

    /**
     * Rebuilds the layout manager and adapter from the fragment's current lists, shows or hides
     * the empty text, restores the saved scroll spot and resets nextItemPosition. It is used by
     * both the full-load and the failure paths.
     */
    public static void refreshNewsList(MyShopTabShopNewsletterFragment fragment) {
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.recyclerView.setHasFixedSize(true);
        fragment.recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(fragment.getContext(), 4);
        int newsCount = fragment.newsList != null ? fragment.newsList.size() : 0;
        boolean hasHeader = fragment.headerItems != null && fragment.headerItems.size() > 0;
        // The span lookup is built from the header flag and news count as they stand now, so each
        // refresh needs a new layout manager.
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(4, 2, hasHeader, newsCount));
        fragment.recyclerView.setLayoutManager(layoutManager);
        FavoriteStoreAdapter adapter =
                new FavoriteStoreAdapter(fragment.getContext(), fragment.newsList, fragment.headerItems,
                        fragment.hasNoFavorites, fragment.searchClickListener, fragment.newsClickListener,
                        fragment.emptyListener, fragment.tabSwitchListener);
        fragment.recyclerView.setAdapter(adapter);
        if (fragment.newsList != null) {
            // The empty message shows only when there are no news, no header and the user does
            // have favorites; with no favorites, the adapter gets hasNoFavorites instead.
            if (fragment.newsList.size() == 0 && !hasHeader && !fragment.hasNoFavorites) {
                fragment.emptyView.setText(fragment.getString(R.string.my_shop_tab_no_shop_newsletter));
                fragment.emptyView.setContentDescription(
                        fragment.getString(R.string.accessibility_my_shop_tab_no_shop_newsletter));
                fragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                fragment.emptyView.setVisibility(View.GONE);
            }
            // GridLayoutManager extends LinearLayoutManager, so this cast holds.
            LinearLayoutManager scrollLayoutManager =
                    (LinearLayoutManager) fragment.recyclerView.getLayoutManager();
            int tempScrollPosition = savedScrollPosition;
            // The restored position is capped at 19; for example, a saved 35 scrolls to 19 with
            // the saved offset.
            if (savedScrollPosition >= 20) {
                tempScrollPosition = 19;
            }
            scrollLayoutManager.scrollToPositionWithOffset(tempScrollPosition, savedScrollOffset);
            fragment.nextItemPosition = hasHeader ? fragment.newsList.size() + 2 : fragment.newsList.size() + 1;
        }
        fragment.recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * The alert shows only when all three data sources are null, which happens after failed
     * requests in which the loaders returned no list.
     */
    public static void showLoadError(MyShopTabShopNewsletterFragment fragment) {
        if (fragment.favoriteStores == null && fragment.headerItems == null
                && fragment.newsList == null) {
            fragment.showAlertDialog(fragment.getString(R.string.api_error_message_failed_get_data));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.putFlag(fragmentName, false);
        }
        if (getParentFragment() instanceof MyShopTabFragment) {
            ((MyShopTabFragment) getParentFragment()).setPendingRefresh(fragmentName, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_shop_tab_article, container, false);
        emptyView = (TextView) rootView.findViewById(R.id.my_shop_no_item_text_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_shop_tab_article_recycler);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.my_shop_tab_article_card_loading);
        recyclerView.addOnScrollListener(scrollListener);
        return rootView;

    }

    @Override
    public void onResume() {
        MainActivity mainActivity = (MainActivity) getActivity();
        boolean pendingRefresh = true;
        MyShopTabFragment shopTabFragment = null;
        boolean isEnabled = false;
        Boolean isInit = false;
        if (getParentFragment() instanceof MyShopTabFragment) {
            shopTabFragment = (MyShopTabFragment) getParentFragment();
            isEnabled = shopTabFragment.isEnabled(fragmentName);
            pendingRefresh = shopTabFragment.isPendingRefresh(fragmentName);
        }
        // Runs only on return from an article that was not clipped when it was opened;
        // countCallback then updates its row.
        if (needsCountRefresh && !selectedNewsFlag) {
            countRequest = new FavoriteArticleRequest(getContext());
            countRequest.checkFavorite(selectedNews.articleNewsId, countCallback);
        }
        if (isEnabled ||
                (!mainActivity.isFlagSet(fragmentName) && !needsCountRefresh && pendingRefresh)) {
            // New loaders are wired to this fragment's callbacks before the store request starts
            // the chain.
            newsLoader = new NewsRequest(getContext(), "2");
            newsLoader.listener = newsCallback;
            favoriteStoreLoader = new FavoriteStoreListRequest(getContext());
            favoriteStoreLoader.listener = favoriteStoreCallback;
            mainActivity.setProgressVisible(true);
            loadingMore = false;
            loadMoreRequested = false;
            if (headerItems == null) {
                headerItems = new ArrayList<>();
            }
            favoriteStoreLoader.refreshFavoriteStores();
            if (getParentFragment() instanceof MyShopTabFragment) {
                shopTabFragment = (MyShopTabFragment) getParentFragment();
                // Disabled after the load starts, so a later resume does not reload until
                // tabSwitchListener or onDestroyView enables this tab again.
                shopTabFragment.setEnabled(fragmentName, false);
            }
        } else if (needsCountRefresh && getParentFragment() instanceof MyShopTabFragment) {
            ((MyShopTabFragment) getParentFragment()).setAllPendingRefresh(false);
        }
        needsCountRefresh = false;
        // Both maps get false after every resume, whichever branch ran.
        mainActivity.featureFlags.put(MyShopTabShopNewsletterFragment.class.getName(), isInit);
        if (shopTabFragment != null) {
            shopTabFragment.pendingRefresh.put(MyShopTabShopNewsletterFragment.class.getName(), isInit);
        }
        super.onResume();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onPause() {
        // Saves the first visible row and its pixel offset below the top padding so that
        // refreshNewsList can restore them; the offset is 0 when no child is laid out.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            savedScrollPosition = layoutManager.findFirstVisibleItemPosition();
            View firstChild = recyclerView.getChildAt(0);
            savedScrollOffset = (firstChild == null) ? 0
                    : firstChild.getTop() - recyclerView.getPaddingTop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so that a newly created instance starts at the top.
        savedScrollPosition = 0;
        savedScrollOffset = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks this tab enabled when its view is destroyed, so the onResume after a new view is
        // made reloads the data.
        if (getParentFragment() instanceof MyShopTabFragment) {
            MyShopTabFragment myShopTabFragment = (MyShopTabFragment) getParentFragment();
            myShopTabFragment.setEnabled(fragmentName, true);
        }
    }

}
