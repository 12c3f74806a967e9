/*
 * Shows the user's favorite products in a RecyclerView, fetched page by page through a
 * FavoriteProductListRequest. onResume makes a new loader and asks for a page. productCallback
 * then either appends the new items, when the scroll listener has set loadingMore after reaching
 * the bottom, or builds a fresh adapter and restores the scroll position that onPause saved.
 * scrollIndex and scrollOffset are static, so all instances share them and the position outlives
 * the fragment. Failure and error both hide the list and put an error text in the empty view.
 * Deletions come back from the adapter through adapterListener, which reads a static index on the
 * adapter.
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

import app.api.request.FavoriteProductListRequest;
import app.api.request.PagedListLoader;
import app.delivery.adapter.FavoriteProductAdapter;


import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.FavoriteProduct;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 * お気に入り商品一覧タブ
 */

public class FavoriteTabProductFragment extends MujiBaseFragment {

    // スクロール位置を保存する変数
    public static int scrollIndex = 0;
    /**
     * Written in onPause and read only when onSuccess rebuilds the adapter, so appending a page
     * never jumps the list back to the saved row.
     */
    public static int scrollOffset = 0;

    /** アイテムの一覧 */
    public List<FavoriteProduct> products;

    // ローダー
    public FavoriteProductListRequest productLoader;

    /** ページング ロード中を示すフラグ */
    public boolean loadingMore = false;
    /**
     * Number of items the adapter has already been told about, and the start index for the next
     * range insert: 20 shown and a page bringing the total to 35 gives notifyItemRangeInserted(20,
     * 15), then 35.
     */
    public int loadedCount;

    // View
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public ProgressBar cardLoadingBar;
    public ProgressBar loadingBar;
    public LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_tab_product, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.favorite_product_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.favorite_product_card_recycler_view);
        emptyView = (TextView)view.findViewById(R.id.favorite_no_item_text_view);
        cardLoadingBar = (ProgressBar) view.findViewById(R.id.favorite_product_card_loading);
        loadingBar = (ProgressBar) view.findViewById(R.id.favorite_product_loading);

        // スクロールリスナを追加
        recyclerView.addOnScrollListener(scrollListener);
        // リロードリスナ追加
        refreshLayout.setOnRefreshListener(refreshListener);

        return view;
    }


    @Override
    public void initViews() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        //RecyclerView 再読み込み
        productLoader = new FavoriteProductListRequest(getContext());
        // The listener must be set before fetchNextPage, or the page's result would not reach
        // productCallback.
        productLoader.listener = productCallback;

        loadingBar.setVisibility(View.VISIBLE);

        productLoader.fetchNextPage();
        super.onResume();
    }

    @Override
    public void onPause() {

        //アクティビティを去るときにスクロールの位置を保存させておく
        layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        // The layout manager is null until onSuccess has set one (for example after an empty list
        // or a failed load); the earlier saved position is then kept.
        if (layoutManager != null) {
            //一番上に表示されているViewのIndexを取得
            scrollIndex = layoutManager.findFirstVisibleItemPosition();

            //一番上に表示されているViewのY座標を取得
            View topViewElem = recyclerView.getChildAt(0);
            // The top of the first attached child relative to the top padding, e.g. a row scrolled
            // 30px out of view gives -30, so scrollToPositionWithOffset can bring back a
            // half-visible row; with no children the offset is 0.
            scrollOffset = (topViewElem != null)?topViewElem.getTop() - recyclerView.getPaddingTop() : 0;
        }

        super.onPause();
    }

    /**
     * 商品一覧のコールバック
     */
    public PagedListLoader.ListListener productCallback = new PagedListLoader.ListListener() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();

            // getItems holds all items loaded so far, not just the latest page.
            products = productLoader.getItems();

            // カードのローディング中表示OFF
            cardLoadingBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            // 追加読み込み時
            if (loadingMore) {
                List<FavoriteProduct> array = new ArrayList<FavoriteProduct>();
                // Only the items past loadedCount are copied; just the copy's size is used, as the
                // count of new rows.
                for (int i = loadedCount; i < products.size(); i++) {
                    array.add(products.get(i));
                }
                recyclerView.getAdapter().notifyItemRangeInserted(loadedCount, array.size());
                loadedCount = products.size();
                loadingMore = false;
            }
            else if (products.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(false);
            }
            else {
                emptyView.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(true);
                // Each full load sets a new layout manager and adapter, which drops any scroll
                // position, so the saved static index and offset are applied right after
                // setAdapter.
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                FavoriteProductAdapter adapter = new FavoriteProductAdapter(getContext(), getActivity(), products);
                adapter.listener = adapterListener;
                recyclerView.setAdapter(adapter);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollIndex, scrollOffset);
                loadedCount = products.size();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();

            // Same handling as onError: the list is hidden and the empty view shows the
            // load-failed message with its accessibility text.
            cardLoadingBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.api_error_message_failed_get_data);
            emptyView.setContentDescription(getString(R.string.accessibility_api_error_message_failed_get_data));
        }

        @Override
        public void onError(int statusCode) {
            AppUtils.log();

            cardLoadingBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.api_error_message_failed_get_data);
            emptyView.setContentDescription(getString(R.string.accessibility_api_error_message_failed_get_data));
        }
    };

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Of the first two checks, the second turns refresh off whenever it is on, so after them
        // refresh is always off; only the bottom check below can leave it on.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //スクロールしてます時
            if (!recyclerView.canScrollVertically(-1)) {
                //リロードを可能にする
                refreshLayout.setEnabled(true);
            }
            if (refreshLayout.isEnabled()) {
                //リロードを不可にする
                refreshLayout.setEnabled(false);
            }

            //最終項目に来た時
            if (!recyclerView.canScrollVertically(1)) {
                // At the bottom with more pages, loadingMore makes onSuccess take the append
                // branch, and the card spinner shows until that reply arrives.
                refreshLayout.setEnabled(true);
                //次のページがある場合
                if (productLoader.hasMore) {
                    cardLoadingBar.setVisibility(View.VISIBLE);
                    loadingMore = true;
                    productLoader.fetchNextPage();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    // 商品削除時のリスナ
    public FavoriteProductAdapter.ProductAdapterListener adapterListener = new FavoriteProductAdapter.ProductAdapterListener() {
        @Override
        public void onItemDeleted() {
            // The adapter sets its static deletedIndex before calling back; it is reset to -1 once
            // the removal is announced, and the empty text shows when no rows are left.
            recyclerView.getAdapter().notifyItemRemoved(FavoriteProductAdapter.deletedIndex);
            FavoriteProductAdapter.deletedIndex = -1;
            if (recyclerView.getAdapter().getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    // リロードリスナ
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Only stops the refresh spinner; nothing is reloaded here.
            refreshLayout.setRefreshing(false);
        }
    };
}
