/*
 * Shows the user's favorite articles in a paged list: every resume builds a new request and
 * fetches its first page, and scrolling to the bottom fetches more while the request reports
 * hasMore. loadCallback either rebuilds the adapter or reports the range a later page added,
 * keeping loadedCount and loadingMore in step with the request's item list. Errors replace the
 * list with a failure message in emptyView. The first visible item and its offset are saved in
 * static fields on pause and reapplied at the next rebuild, and each successful load writes the
 * IDs of all loaded articles to the default shared preferences.
 */
package net.velnebex.passport.android.view.fragment.favorite;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;


import app.api.request.PagedListLoader;
import app.delivery.adapter.FavoriteArticleAdapter;
import app.favorite.FavoriteArticleRequest;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.favorite.FavoriteArticle;
import net.velnebex.passport.android.my.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 記事タブフラグメント
 */
public class FavoriteTabArticleFragment extends MujiBaseFragment {

    /**
     * View
     */
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView articleRecyclerView;
    public TextView emptyView;
    public ProgressBar articleLoadingIndicator;
    public ProgressBar progressBar;

    /**
     * Layout Manager
     */
    public LinearLayoutManager layoutManager;

    /**
     * 記事リスト
     */
    public List<FavoriteArticle> articles;

    /**
     * 記事読み込み
     */
    public FavoriteArticleRequest articleLoader;

    /**
     * カウント
     */
    public int loadedCount;

    /**
     * スクロール状態
     */
    public static int scrollPosition = 0;
    /**
     * Static, so every instance of this fragment shares one saved position and it outlives any
     * single instance; onPause writes it and the rebuild branch of onSuccess reads it.
     */
    public static int scrollOffset = 0;

    /**
     * フラグ
     */
    public boolean loadingMore = false;

    @Override
    public void initViews(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_tab_article, container, false);
        refreshLayout = view.findViewById(R.id.favorite_article_refresh);
        articleRecyclerView = view.findViewById(R.id.favorite_article_card_recycler_view);
        emptyView = view.findViewById(R.id.favorite_no_item_text_view);
        articleLoadingIndicator = view.findViewById(R.id.favorite_article_card_loading);
        progressBar = view.findViewById(R.id.favorite_article_loading);
        articleRecyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(refreshListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume(){
        // A new loader is built on every resume, so the list is fetched again each time the
        // fragment returns to the foreground, as a first page.
        articleLoader = new FavoriteArticleRequest(getContext());
        // Cleared so that the first-page response goes through the rebuild branch of onSuccess,
        // even if a scroll-triggered fetch left it true before the fragment paused.
        loadingMore = false;
        articleLoader.listener = loadCallback;
        // Stays visible until one of loadCallback's methods hides it.
        progressBar.setVisibility(View.VISIBLE);
        articleLoader.fetchNextPage();
        super.onResume();
    }

    /**
     * 記事削除リスナー
     */
    public FavoriteArticleAdapter.ItemRemovedListener itemRemovedListener = new FavoriteArticleAdapter.ItemRemovedListener() {
        @Override
        public void onItemRemoved(){
            // The adapter stores the index of the dropped item in its static removedIndex before
            // calling back; the index is passed to the RecyclerView and then reset to -1.
            articleRecyclerView.getAdapter().notifyItemRemoved(FavoriteArticleAdapter.removedIndex);
            FavoriteArticleAdapter.removedIndex = -1;
            // When the last favorite is removed, only the empty message is shown; the list's own
            // visibility is not changed.
            if(articleRecyclerView.getAdapter().getItemCount() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 読み込み処理リスナー
     */
    public PagedListLoader.ListListener loadCallback = new PagedListLoader.ListListener() {
        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            // Skips every view update once the fragment is no longer attached to an activity,
            // because getString needs an attached fragment.
            if (getActivity() == null) {
                return;
            }
            articleLoadingIndicator.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Refresh is disabled and the list hidden so that only the failure text remains; the
            // next resume builds a new request and tries again.
            refreshLayout.setEnabled(false);
            articleRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.api_error_message_failed_get_data);
            emptyView.setContentDescription(getString(R.string.accessibility_api_error_message_failed_get_data));
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            // Handled in the same way as onError.
            AppUtils.log();
            if (getActivity() == null) {
                return;
            }
            articleLoadingIndicator.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            articleRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.api_error_message_failed_get_data);
            emptyView.setContentDescription(getString(R.string.accessibility_api_error_message_failed_get_data));
        }

        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();
            // getItems is treated as the whole list loaded so far, not just the latest page, and
            // the append branch depends on this.
            articles = articleLoader.getItems();
            articleLoadingIndicator.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            if(loadingMore){
                List<FavoriteArticle> tempArticles = new ArrayList<>();
                // Items from loadedCount onward form the new page: with loadedCount 20 and 35
                // items, indexes 20 to 34 are collected, notifyItemRangeInserted(20, 15) is sent,
                // and loadedCount becomes 35.
                for(int i = loadedCount ; i < articles.size() ; i++){
                    tempArticles.add(articles.get(i));
                }
                articleRecyclerView.getAdapter().notifyItemRangeInserted(loadedCount, tempArticles.size());
                loadedCount = articles.size();
                loadingMore = false;
            }else{
                // An empty first page hides the list and shows the empty message with its layout
                // text, not the failure text.
                if(articles.size() == 0){
                    articleRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setEnabled(false);
                }else{
                    emptyView.setVisibility(View.INVISIBLE);
                    articleRecyclerView.setVisibility(View.VISIBLE);
                    articleRecyclerView.setHasFixedSize(true);

                    DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
                    itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.favorite_decoration));
                    // This branch runs on every resume, so the divider is added only when none is
                    // present; otherwise one more would stack up with each reload.
                    if(articleRecyclerView.getItemDecorationCount() == 0){
                        articleRecyclerView.addItemDecoration(itemDecoration);
                    }
                    // A fresh layout manager and adapter replace any from an earlier load, and the
                    // adapter gets itemRemovedListener so that its deletions reach onItemRemoved.
                    articleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    FavoriteArticleAdapter articleAdapter = new FavoriteArticleAdapter(getContext(), articles);
                    articleAdapter.callback = itemRemovedListener;
                    articleRecyclerView.setAdapter(articleAdapter);

                    LinearLayoutManager layoutManager = ((LinearLayoutManager)articleRecyclerView.getLayoutManager());
                    // Restores the position saved by onPause; the offset is measured from the top
                    // padding edge, the same edge onPause measured from.
                    layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
                    loadedCount = articles.size();

                    articleRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            // Runs after both branches, so after an appended page the stored list holds every
            // article loaded so far.
            List<String> ids = new ArrayList<>();
            for(FavoriteArticle article : articles){
                ids.add(article.newsId);
            }
            // お気に入り記事IDをJSON配列として保存
            Context context = getContext();
            JSONArray idArray = new JSONArray();
            for(int i = 0 ; i < ids.size() ; i++){
                idArray.put(ids.get(i));
            }
            // Overwrites the key with all loaded IDs as a JSON array string, for example ["a","b"]
            // for two articles; commit writes synchronously before returning.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("favoriteArticleList", idArray.toString());
            editor.commit();
        }
    };

    /**
     * スクロールリスナー
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The two checks below always leave the refresh layout disabled, whatever the top
            // check found; only reaching the bottom enables it again.
            if(!recyclerView.canScrollVertically(-1)){
                refreshLayout.setEnabled(true);
            }
            if(refreshLayout.isEnabled()){
                refreshLayout.setEnabled(false);
            }

            if(!recyclerView.canScrollVertically(1)){
                refreshLayout.setEnabled(true);
                // Paging is gated by hasMore on the request, and a fetch made with loadingMore set
                // is handled by the append branch of onSuccess.
                if(articleLoader.hasMore) {
                    articleLoadingIndicator.setVisibility(View.VISIBLE);
                    loadingMore = true;
                    articleLoader.fetchNextPage();
                }
            }
        }
    };

    /**
     * 更新リスナー
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull to refresh only stops the spinner; the list is reloaded on resume instead.
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * スクロール位置保存
     */
    @Override
    public void onPause(){
        // If no layout manager is attached, the position saved earlier is kept unchanged.
        layoutManager = (LinearLayoutManager)articleRecyclerView.getLayoutManager();
        if(layoutManager != null) {
            scrollPosition = layoutManager.findFirstVisibleItemPosition();
            View firstCardView = articleRecyclerView.getChildAt(0);
            // The offset is the first child's top minus the top padding: a top of 16 with padding
            // 40 gives -24, meaning the item is partly scrolled off; with no child the offset is
            // 0.
            scrollOffset = (firstCardView == null) ? 0 : firstCardView.getTop() - articleRecyclerView.getPaddingTop();
        }
        super.onPause();
    }
}
