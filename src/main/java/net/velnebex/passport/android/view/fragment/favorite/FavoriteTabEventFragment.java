/*
 * Lists the user's favorite events page by page: every resume builds a new request and fetches its
 * first page, and scrolling to the bottom fetches more while the request reports hasMore.
 * loadCallback either rebuilds the adapter, restoring the static scroll position that onPause
 * saved, or, when loadingMore is set, reports how many items the latest page added, using
 * loadedCount as the boundary. Errors hide the list and put a failure message in emptyView.
 * Removals made in the adapter come back through itemRemovedListener.
 */
package net.velnebex.passport.android.view.fragment.favorite;

import app.util.AppUtils;
import android.os.Bundle;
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
import app.delivery.adapter.FavoriteEventAdapter;
import app.favorite.FavoriteEventRequest;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.favorite.FavoriteEvent;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 * イベントタブフラグメント
 */
public class FavoriteTabEventFragment extends MujiBaseFragment {
    /**
     * View
     */
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView eventRecyclerView;
    public TextView emptyView;
    public ProgressBar eventLoadingIndicator;
    public ProgressBar progressBar;

    /**
     * Layout Manager
     */
    public LinearLayoutManager layoutManager;

    /**
     * イベントリスト
     */
    public List<FavoriteEvent> events;

    /**
     * イベント読み込み
     */
    public FavoriteEventRequest eventLoader;

    /**
     * カウント
     */
    public int loadedCount;

    /**
     * スクロール状態
     */
    public static int scrollPosition = 0;
    /**
     * Static, so every instance shares one saved position; onPause writes it and the rebuild
     * branch of onSuccess reads it.
     */
    public static int scrollOffset = 0;

    /**
     * フラグ
     */
    public boolean loadingMore = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initViews(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_tab_event, container, false);
        refreshLayout = view.findViewById(R.id.favorite_event_refresh);
        eventRecyclerView = view.findViewById(R.id.favorite_event_card_recycler_view);
        emptyView = view.findViewById(R.id.favorite_no_item_text_view);
        eventLoadingIndicator = view.findViewById(R.id.favorite_event_card_loading);
        progressBar = view.findViewById(R.id.favorite_event_loading);
        eventRecyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(refreshListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume(){
        // A new request is made on each resume, so the first page is fetched again every time the
        // fragment comes to the foreground. loadingMore is not touched here, so its current value
        // decides which branch of onSuccess handles this page.
        eventLoader = new FavoriteEventRequest(getContext());
        eventLoader.listener = loadCallback;
        progressBar.setVisibility(View.VISIBLE);
        eventLoader.fetchNextPage();
        super.onResume();
    }

    /**
     * イベント削除リスナー
     */
    public FavoriteEventAdapter.EventAdapterListener itemRemovedListener = new FavoriteEventAdapter.EventAdapterListener() {
        @Override
        public void onItemRemoved(){
            // The adapter puts the removed position in its static deletedIndex before calling
            // back; the index is read here and then reset to -1.
            eventRecyclerView.getAdapter().notifyItemRemoved(FavoriteEventAdapter.deletedIndex);
            FavoriteEventAdapter.deletedIndex = -1;
            if(eventRecyclerView.getAdapter().getItemCount() == 0){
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
            // Refresh is disabled and the list hidden, leaving only the failure text until the
            // next resume fetches again.
            eventLoadingIndicator.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            eventRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.api_error_message_failed_get_data);
            emptyView.setContentDescription(getString(R.string.accessibility_api_error_message_failed_get_data));
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            eventLoadingIndicator.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            eventRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.api_error_message_failed_get_data);
            emptyView.setContentDescription(getString(R.string.accessibility_api_error_message_failed_get_data));
        }

        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();
            // getItems is read as the full list loaded so far; loadedCount marks where the newest
            // page starts.
            events = eventLoader.getItems();
            eventLoadingIndicator.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            if(loadingMore){
                List<FavoriteEvent> tempEvents = new ArrayList<>();
                // For example, with loadedCount 10 and 18 events, indexes 10 to 17 are counted,
                // notifyItemRangeInserted(10, 8) is sent, and loadedCount becomes 18.
                for(int i = loadedCount ; i < events.size() ; i++){
                    tempEvents.add(events.get(i));
                }
                eventRecyclerView.getAdapter().notifyItemRangeInserted(loadedCount, tempEvents.size());
                loadedCount = events.size();
                loadingMore = false;
            }else{
                // An empty result hides the list and shows the empty message.
                if(events.size() == 0){
                    eventRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setEnabled(false);
                }else{
                    emptyView.setVisibility(View.INVISIBLE);
                    eventRecyclerView.setVisibility(View.VISIBLE);
                    eventRecyclerView.setHasFixedSize(true);
                    eventRecyclerView.setNestedScrollingEnabled(true);

                    DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
                    itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.favorite_decoration));
                    // Reached on every resume that returns items, so the divider is added only
                    // when none exists yet, to stop dividers from piling up.
                    if(eventRecyclerView.getItemDecorationCount() == 0){
                        eventRecyclerView.addItemDecoration(itemDecoration);
                    }
                    eventRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                    // A new adapter replaces any earlier one, and its listener routes deletions to
                    // itemRemovedListener.
                    FavoriteEventAdapter eventAdapter = new FavoriteEventAdapter(getContext(), events);
                    eventAdapter.listener = itemRemovedListener;
                    eventRecyclerView.setAdapter(eventAdapter);

                    LinearLayoutManager layoutManager = ((LinearLayoutManager)eventRecyclerView.getLayoutManager());
                    // Reapplies the position and pixel offset from onPause, both measured against
                    // the top padding edge.
                    layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
                    loadedCount = events.size();

                    eventRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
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
            // Together the two checks always leave refresh disabled; it is enabled again only when
            // the bottom is reached below.
            if(!recyclerView.canScrollVertically(-1)){
                refreshLayout.setEnabled(true);
            }
            if(refreshLayout.isEnabled()){
                refreshLayout.setEnabled(false);
            }

            if(!recyclerView.canScrollVertically(1)){
                refreshLayout.setEnabled(true);
                // A further page is requested only while hasMore is set; loadingMore makes
                // onSuccess append rather than rebuild.
                if(eventLoader.hasMore) {
                    eventLoadingIndicator.setVisibility(View.VISIBLE);
                    loadingMore = true;
                    eventLoader.fetchNextPage();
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
            // Stops the refresh spinner without reloading; fresh data arrives on the next resume.
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * スクロール位置保存
     */
    @Override
    public void onPause(){
        layoutManager = (LinearLayoutManager)eventRecyclerView.getLayoutManager();
        if(layoutManager != null) {
            // Saved only when a layout manager is attached; otherwise the previous values stay.
            scrollPosition = layoutManager.findFirstVisibleItemPosition();
            View firstCardView = eventRecyclerView.getChildAt(0);
            // A first child whose top is 10 with top padding 30 gives an offset of -20, so the
            // restored item starts 20 pixels above the padded edge; with no child the offset is 0.
            scrollOffset = (firstCardView == null) ? 0 : firstCardView.getTop() - eventRecyclerView.getPaddingTop();
        }
        super.onPause();
    }
}
