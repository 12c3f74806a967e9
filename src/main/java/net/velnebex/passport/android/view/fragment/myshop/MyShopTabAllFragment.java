/*
 * Shows news articles in a 4-span grid, passing the adapter whether the user's favorite store list
 * is empty. A refresh started in onResume runs two loaders in sequence: favoriteStoreCallback
 * records isListEmpty and then starts newsListLoader, whose callback binds the grid or appends a
 * page requested by scrolling to the bottom. Refresh state is shared with the parent
 * MyShopTabFragment through per-tag enabled and pending-refresh flags, and with MainActivity
 * through a flag keyed by fragmentTag. The scroll position lives in static fields, saved in
 * onPause, restored on bind and cleared in onDestroy. An article tap is remembered so the next
 * onResume can recheck its saved state.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.FavoriteStoreListRequest;
import app.api.request.PagedListLoader;
import app.api.request.ResponseCallback;
import app.favorite.FavoriteArticleRequest;
import app.news.NewsRequest;
import app.payment.request.PaymentParams;
import app.util.GridSpanSizeLookup;
import app.util.TrackingHelper;
import app.myshop.favorite.AllShopsListener;
import app.myshop.favorite.ArticleActionListener;
import app.myshop.favorite.NewsListAdapter;
import app.myshop.favorite.RefreshListener;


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

public class MyShopTabAllFragment extends MujiBaseFragment {

    /**
     * Cleared by a successful news load and set by a failed one; while it is set the scroll
     * listener starts no further pages.
     */
    public boolean isLoading;
    public FavoriteStoreListRequest favoriteStoreLoader;
    public ProgressBar loadingProgressBar;
    /**
     * Keeps a second page request from starting while one is in flight; set by the scroll listener
     * and cleared after an append or at refresh.
     */
    public boolean isLoadingMore;
    public RecyclerView recyclerView;

    public List<News> newsList;
    /**
     * One more than the item count at the last bind or append; an append copies from index
     * nextItemIndex - 1.
     */
    public int nextItemIndex;

    public boolean isAppendMode = false;
    public NewsRequest newsListLoader;

    public LinearLayoutManager layoutManager;
    /**
     * Static, so a position saved by one instance is restored by the next bind of any instance
     * until onDestroy zeroes it.
     */
    public static int savedFirstVisibleItem;
    public static int savedScrollOffset;
    public boolean isListEmpty;
    /**Failed Load count */
    public int failedLoadCount = 0;

    /**
     * Set by articleClickListener and consumed by the next onResume, which rechecks the saved
     * state of selectedArticle unless it was already saved.
     */
    public boolean hasPendingArticleClick;
    public News selectedArticle;
    public boolean isArticleSaved;
    public int selectedArticleIndex;
    public int selectedAdapterPosition;

    /**String FragmentTag */
    public String fragmentTag = MyShopTabAllFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_shop_tab_article, container, false);
        recyclerView = rootView.findViewById(R.id.my_shop_tab_article_recycler);
        loadingProgressBar = rootView.findViewById(R.id.my_shop_tab_article_card_loading);
        recyclerView.addOnScrollListener(scrollListener);
        return rootView;
    }

    /**
     * Listener for FavoriteStoreListRequest results
     */
    public PagedListLoader.ListListener favoriteStoreCallback = new PagedListLoader.ListListener() {
        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();
            List<FavoriteStore> list = favoriteStoreLoader.getItems();
            // A null list from a successful request counts as empty; in all three paths the news
            // load starts next whatever the outcome.
            if (list != null) {
                isListEmpty = list.size() == 0;
            }else {
                isListEmpty = true;
            }
            newsListLoader.fetchNextPage();
        }

        @Override
        public void onFailure(PagedListLoader<?> data) {
            AppUtils.log();
            // On failure the cached getFavoriteStores list is used; when there is none the list is
            // not treated as empty and failedLoadCount grows, which the news callback compares
            // against 2.
            List<FavoriteStore> list = favoriteStoreLoader.getFavoriteStores();
            if (list != null) {
                isListEmpty = list.size() == 0;
            }else {
                isListEmpty = false;
                failedLoadCount++;

            }
            newsListLoader.fetchNextPage();
        }

        @Override
        public void onError(int response) {
            AppUtils.log();
            List<FavoriteStore> list = favoriteStoreLoader.getFavoriteStores();
            if (list != null) {
                isListEmpty = list.size() == 0;
            }else {
                isListEmpty = false;
                failedLoadCount++;
            }
            newsListLoader.fetchNextPage();
        }

    };

    /**
     * Listener for NewsRequest results
     */
    public PagedListLoader.ListListener newsCallback = new PagedListLoader.ListListener() {
        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();
            isLoading = false;
            // getItems is used as the whole list, since the append branch below reads it from
            // index nextItemIndex - 1 onward.
            List<News> moreNewsList = newsListLoader.getItems();
            removeDuplicateNews(moreNewsList);
            newsList = moreNewsList;

            loadingProgressBar.setVisibility(View.GONE);
            // When detached it returns after hiding the progress bar, leaving isAppendMode and
            // isLoadingMore as they were.
            if (getActivity() == null) {
                return;
            }
            ((MainActivity)getActivity()).setProgressVisible(false);

            if (isAppendMode) {
                List<News> appendNewsList = new ArrayList<>();
                // Example: after a bind of 20 items nextItemIndex is 21; if the list now holds 35,
                // indices 20 to 34 are copied (15 items), the adapter is told of 15 insertions
                // starting at position 21, and nextItemIndex becomes 36. The copy only supplies
                // the count.
                int startIndex = nextItemIndex - 1;
                for (int i = startIndex; i < newsList.size(); i++) {
                    appendNewsList.add(newsList.get(i));
                }
                recyclerView.getAdapter().notifyItemRangeInserted(nextItemIndex, appendNewsList.size());

                nextItemIndex = newsList.size() + 1;
                isAppendMode = false;
                isLoadingMore = false;
            } else {
                bindRecyclerView(MyShopTabAllFragment.this);
            }
        }

        @Override
        public void onFailure(PagedListLoader<?> data) {
            AppUtils.log();
            // Setting isLoading stops the scroll listener from fetching more pages until a later
            // success clears it.
            isLoading = true;
            loadingProgressBar.setVisibility(View.GONE);
            if (getActivity() == null) {
                return;
            }
            ((MainActivity)getActivity()).setProgressVisible(false);
            newsList = newsListLoader.getNewsList();
            // Two failures with no cached data since the last refresh raise the dialog, for
            // example one from the store callback and one here; a single one does not. The grid is
            // rebound either way, with a null list when nothing was cached.
            if (newsList == null) {
                failedLoadCount++;
                if (failedLoadCount >= 2) {
                    showAlertDialog(getString(R.string.api_error_message_failed_get_data));
                }
            } else {
                removeDuplicateNews(newsList);
            }
            bindRecyclerView(MyShopTabAllFragment.this);
        }

        @Override
        public void onError(int response) {
            AppUtils.log();
            // Same handling as onFailure; the response code is not read.
            isLoading = true;
            loadingProgressBar.setVisibility(View.GONE);
            if (getActivity() == null) {
                return;
            }
            ((MainActivity)getActivity()).setProgressVisible(false);
            newsList = newsListLoader.getNewsList();
            if (newsList == null) {
                failedLoadCount++;
                if (failedLoadCount >= 2) {
                    showAlertDialog(getString(R.string.api_error_message_failed_get_data));
                }
            } else {
                removeDuplicateNews(newsList);
            }
            bindRecyclerView(MyShopTabAllFragment.this);
        }

    };

    public static void bindRecyclerView(MyShopTabAllFragment fragment) {
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.recyclerView.setHasFixedSize(true);
        fragment.recyclerView.setNestedScrollingEnabled(false);
        // Every bind builds a new 4-span grid and adapter; GridSpanSizeLookup receives 4 and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(fragment.getContext(), 4);
        int doubleGridCount = 2;
        gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(4, doubleGridCount));
        fragment.recyclerView.setLayoutManager(gridLayoutManager);
        NewsListAdapter adapter = new NewsListAdapter(fragment.getContext(), fragment.newsList,
                fragment.isListEmpty, fragment.searchClickListener, fragment.articleClickListener,
                fragment.parentTabListener);
        fragment.recyclerView.setAdapter(adapter);
        if (fragment.newsList != null) {
            // GridLayoutManager extends LinearLayoutManager, so this cast holds for the manager
            // set just above.
            LinearLayoutManager layoutManager = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();

            // The restored position is capped at 19: a saved 25 restores to 19 with the saved
            // offset, while a saved 7 restores to 7.
            int MAX_VISIBLE = 19;
            int firstVisiblePosition = (savedFirstVisibleItem < MAX_VISIBLE)
                    ? savedFirstVisibleItem : MAX_VISIBLE;
            layoutManager.scrollToPositionWithOffset(firstVisiblePosition, savedScrollOffset);
            // Sets up the next append to begin after the current items.
            fragment.nextItemIndex = fragment.newsList.size() + 1;
        }
        fragment.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The cast and the later calls on activity need the fragment attached to a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        MyShopTabFragment parentFragment = null;
        boolean isCurrentFragment = false;
        boolean isParentPendingRefresh = false;

        if (getParentFragment() instanceof MyShopTabFragment) {
            parentFragment = (MyShopTabFragment) getParentFragment();
            // When the parent is not a MyShopTabFragment both values stay false, and the refresh
            // below cannot run.
            isCurrentFragment = parentFragment.isEnabled(fragmentTag);
            isParentPendingRefresh = parentFragment.isPendingRefresh(fragmentTag);
        }

        // Rechecks favorite state only for an article that was not saved when tapped; the result
        // updates that item's clipStatus.
        if (hasPendingArticleClick && !isArticleSaved) {
            articleLoader = new FavoriteArticleRequest(getContext());
            articleLoader.checkFavorite(selectedArticle.articleNewsId, favoriteCountCallback);
        }
        // && binds tighter than ||, so this refreshes when the parent marks this tab enabled, or
        // when the activity flag is clear, no article tap is pending and the parent asked for a
        // refresh. Example: enabled true refreshes even after an article tap; enabled false with a
        // pending tap never does.
        if (isCurrentFragment || !activity.isFlagSet(fragmentTag)
                && !hasPendingArticleClick && isParentPendingRefresh) {
            // New loaders are made on each refresh, with their listeners attached before
            // refreshFavoriteStores starts the chain.
            newsListLoader = new NewsRequest(getContext(), null);
            newsListLoader.listener = newsCallback;

            favoriteStoreLoader = new FavoriteStoreListRequest(getContext());
            favoriteStoreLoader.listener = favoriteStoreCallback;

            activity.setProgressVisible(true);
            isLoadingMore = false;
            isAppendMode = false;
            // Resetting here means the dialog threshold counts only failures of this refresh.
            failedLoadCount = 0;
            favoriteStoreLoader.refreshFavoriteStores();

            if (getParentFragment() instanceof MyShopTabFragment) {
                parentFragment = (MyShopTabFragment) getParentFragment();
                // Clearing the enabled flag stops the next onResume from refreshing again unless
                // parentTabListener or onDestroyView sets it back.
                parentFragment.setEnabled(fragmentTag, false);
            }
        } else {
            // Coming back from an article tap without a refresh clears the pending refresh of
            // every tab in the parent.
            if (hasPendingArticleClick && parentFragment != null) {
                parentFragment.setAllPendingRefresh(false);
            }
        }
        // These flags are reset on every resume, whichever branch ran.
        hasPendingArticleClick = false;
        activity.putFlag(fragmentTag, false);
        if (parentFragment != null) {
            parentFragment.setPendingRefresh(fragmentTag, false);
        }
        super.onResume();
    }

    /**
     * Opens the shop search screen
     */
    public AllShopsListener searchClickListener = new AllShopsListener() {
        @Override
        public void onAllShopsClicked() {
            Intent intent = new Intent(getActivity(), ModalActivity.class);
            intent.putExtra("fragmentClass", ShopSearchFragment.class);
            int menuRequestCode = MainActivity.REQUEST_CODE_MENU;
            // The request code passed is 110, so a result for this screen arrives with that code.
            startActivityForResult(intent, 110);
        }
    };

    public ArticleActionListener articleClickListener = new ArticleActionListener() {
        @Override
        public void onArticleSelected(News article, boolean articleSaved, int articleIndex, int adapterPosition) {
            if (!TextUtils.isEmpty(article.newsId) && !TextUtils.isEmpty(article.issueDate)) {
                PaymentParams type = new PaymentParams();
                // issueDate needs at least 8 characters: characters 2 to 7 are joined with '_' and
                // the id, so an issueDate of "ABCDEFGHIJ" with id "42" gives "CDEFGH_42".
                type.deviceInfo = article.issueDate.substring(2, 8) + '_' + article.newsId;
                type.merchantName = getString(R.string.from_muji_article_contributor);
                Context context = getContext();
                TrackingHelper trackingHelper = new TrackingHelper(context);
                String actionName = getString(R.string.page_name_from_muji_article) + article.title;
                trackingHelper.trackPage(getActivity(), actionName, type);
            }
            // The selection is recorded even when tracking is skipped; the next onResume reads it.
            selectedArticle = article;
            isArticleSaved = articleSaved;
            selectedArticleIndex = articleIndex;
            selectedAdapterPosition = adapterPosition;
            hasPendingArticleClick = true;
        }
    };

    /**
     * Parent tab listener for fragment refresh
     */
    public RefreshListener parentTabListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            if (getParentFragment() instanceof MyShopTabFragment) {
                MyShopTabFragment parentFragment = (MyShopTabFragment) getParentFragment();
                // Every tab is enabled so each refreshes on its next resume, except this one,
                // which is switched off.
                parentFragment.setAllEnabled(true);
                parentFragment.setEnabled(fragmentTag, false);
            }
        }
    };

    public FavoriteArticleRequest articleLoader;

    public ResponseCallback favoriteCountCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            try {
                // A count of 0 marks the article as not clipped and any other count as clipped;
                // selectedArticleIndex indexes newsList while selectedAdapterPosition is the row
                // redrawn.
                if (response.getInt("count") == 0) {
                    newsList.get(selectedArticleIndex).clipStatus = false;
                    recyclerView.getAdapter().notifyItemChanged(selectedAdapterPosition);
                } else {
                    newsList.get(selectedArticleIndex).clipStatus = true;
                    recyclerView.getAdapter().notifyItemChanged(selectedAdapterPosition);
                }
            } catch (JSONException e) {
                // A response without a readable count is only logged and the item keeps its state.
                AppUtils.log();
                e.getLocalizedMessage();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            AppUtils.log();
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
        }
    };

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Starts with this tag's activity flag and parent pending-refresh cleared.
            activity.putFlag(fragmentTag, false);
        }
        if (getParentFragment() instanceof MyShopTabFragment) {
            MyShopTabFragment parentFragment = (MyShopTabFragment) getParentFragment();
            parentFragment.setPendingRefresh(fragmentTag, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared static position means a newly created fragment starts at the top.
        savedFirstVisibleItem = 0;
        savedScrollOffset = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getParentFragment() instanceof MyShopTabFragment) {
            MyShopTabFragment parentFragment = (MyShopTabFragment) getParentFragment();
            // Re-enabling this tab in the parent makes the first onResume after the view is
            // recreated run a full refresh.
            parentFragment.setEnabled(fragmentTag, true);
        }
    }

    @Override
    public void onPause() {
        //保存先
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The offset is the first child's top minus the top padding; a child at top -30 with
        // padding 0 saves -30, so bind can restore a partly scrolled row.
        if (layoutManager != null) {
            savedFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = recyclerView.getChildAt(0);
            savedScrollOffset = (firstVisibleView != null) ? firstVisibleView.getTop()
                    - recyclerView.getPaddingTop() : 0;
        }
        super.onPause();
    }

    /**
     * RecyclerView scroll listener
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Do Nothing
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Load more data when the scroll is at bottom
            if (!recyclerView.canScrollVertically(1)) {
                // A page is requested only when the list cannot scroll further down, the loader
                // reports more, and no load or append is in progress.
                if (newsListLoader.hasMore && !isLoading && !isLoadingMore) {
                    isLoadingMore = true;
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    isAppendMode = true;
                    newsListLoader.fetchNextPage();
                }
            }
        }
    };

}
