/*
 * Shows a paged grid of event articles for the user's favorite stores as one tab inside
 * MyShopTabFragment. onResume creates fresh loaders and first refreshes the favorite store list;
 * every favoriteListener callback then asks articleLoader for a page, and newsListener either
 * rebuilds the adapter through refreshView or, for a page requested by scrolling to the bottom,
 * only notifies the inserted range. The callbacks share loadingMore, pendingAppend, loadError,
 * failCount and pageOffset. The static scroll position is saved in onPause, reapplied by
 * refreshView and reset in onDestroy.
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
import app.news.NewsRequest;
import app.myshop.favorite.ArticleActionListener;
import app.myshop.favorite.AllShopsListener;
import app.myshop.favorite.NewsListAdapter;
import app.myshop.favorite.RefreshListener;
import app.util.GridSpanSizeLookup;
import app.util.TrackingHelper;
import app.payment.request.PaymentParams;

import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.FavoriteStore;
import net.velnebex.passport.android.model.News;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import org.json.JSONObject;

/**
 * MY SHOPのタブページの一つ。「お気に入りのストアイベント情報」が表示される。
 *
 */
public class MyShopTabShopEventFragment extends MujiBaseFragment {

    /**
     * 最後に見ていたリストの位置
     */
    public static int savedFirstPosition;

    /**
     * 最後に見ていたリストの先頭項目のオフセット
     */
    public static int savedOffset;

    /**
     * 次ページ読込中。
     */
    public boolean loadingMore;

    /**
     * 読込エラー。
     */
    public boolean loadError;

    /**
     * 次ページの追加読み込み中のみtrue。
     */
    public boolean pendingAppend = false;

    /**
     * 連続失敗回数
     */
    public int failCount = 0;

    /**
     * アイテムのリスト。
     */
    public List<News> newsList;

    /**
     * 次のページのアイテムが追加される最初の位置。
     */
    public int pageOffset;

    /**
     * Only assigned in onPause, where it is read to save the scroll position.
     */
    public LinearLayoutManager layoutManager;

    /**
     * お気に入りストアが無い場合true。
     */
    public boolean reachedEnd;

    /**
     * お気に入りストアを取得するローダー。
     */
    public FavoriteStoreListRequest favoriteStoreLoader;
    /**
     * アイテムを読み込みするローダー。
     */
    public NewsRequest articleLoader;

    /**
     * 記事をタップした後にtrue。次のonResumeで再読み込みしない。
     */
    public boolean needsReload;

    // area: リスト
    /**
     * アイテムが無い時のメッセージ
     */
    public TextView emptyText;
    /**
     * リスト
     */
    public RecyclerView recyclerView;
    /**
     * 次ページ読込中のインジケーター。
     */
    public ProgressBar loadingBar;
    /**
     * イベントハンドラで自分のタグを参照するときのためのキャッシュ。
     */
    public String tag = MyShopTabShopEventFragment.class.getName();

    /**
     * ショップお気に入りリスト要求用リスナー。
     */
    public PagedListLoader.ListListener favoriteListener = new PagedListLoader.ListListener() {
        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            // A non-null list left in the loader still decides reachedEnd; a null list counts as
            // one failure in the failCount shared with newsListener, so a single news failure
            // afterwards is enough to show the alert.
            List<FavoriteStore> favorites = favoriteStoreLoader.getFavoriteStores();
            if (favorites != null) {
                reachedEnd = favorites.isEmpty();
            } else {
                reachedEnd = false;
                failCount++;
            }
            // Articles are requested whatever the favorites outcome, so the news request always
            // follows the favorites request.
            articleLoader.fetchNextPage();
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            List<FavoriteStore> favorites = favoriteStoreLoader.getFavoriteStores();
            if (favorites != null) {
                reachedEnd = favorites.isEmpty();
            } else {
                reachedEnd = false;
                failCount++;
            }
            articleLoader.fetchNextPage();
        }

        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();
            List<FavoriteStore> favorites = favoriteStoreLoader.getFavoriteStores();
            // Here a null list is treated like an empty one and sets reachedEnd without counting a
            // failure.
            reachedEnd = favorites == null || favorites.isEmpty();
            articleLoader.fetchNextPage();
        }
    };

    /**
     * イベント用リスナー。
     */
    public PagedListLoader.ListListener newsListener = new PagedListLoader.ListListener() {
        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            // loadError blocks further paging from the scroll listener until a later onSuccess
            // clears it.
            loadError = true;
            loadingBar.setVisibility(View.GONE);
            MainActivity mainActivity = (MainActivity) getActivity();
            // If the fragment is detached, it returns before touching the list or rebuilding the
            // view.
            if (mainActivity == null) {
                return;
            }
            mainActivity.setProgressVisible(false);
            newsList = articleLoader.getNewsList();
            // エラー表示
            if (newsList == null) {
                // Example: favorites returned null (failCount 1), then news returns null, so
                // ++failCount gives 2 and the alert shows; with favorites loaded, one news failure
                // only reaches 1.
                if (++failCount >= 2) {
                    showAlertDialog(getString(R.string.api_error_message_failed_get_data));
                }
            } else {
                removeDuplicateNews(newsList);
            }

            refreshView(MyShopTabShopEventFragment.this);
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            loadError = true;
            loadingBar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setProgressVisible(false);
            newsList = articleLoader.getNewsList();
            // エラー表示
            if (newsList == null) {
                if (++failCount >= 2) {
                    showAlertDialog(getString(R.string.api_error_message_failed_get_data));
                }
            } else {
                removeDuplicateNews(newsList);
            }

            refreshView(MyShopTabShopEventFragment.this);
        }

        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();
            // Clearing the error lets the scroll listener request further pages again.
            loadError = false;
            List<News> tempList = articleLoader.getNewsList();
            removeDuplicateNews(tempList);
            newsList = tempList;
            loadingBar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setProgressVisible(false);

            // リスト画面をリフレッシュする必要が無くなる（追加分だけセットする）
            if (pendingAppend) {
                // Example: after a first page of 20, pageOffset is 21; a second page grows the
                // list to 40, so i runs from 20 to 39, 20 items are counted, the range (21, 20) is
                // notified and pageOffset becomes 41. addList is only used for its size.
                List<News> addList = new ArrayList<>();
                // pageOffsetは1つが大きい
                for (int i = pageOffset - 1; i < newsList.size(); i++) {
                    addList.add(newsList.get(i));
                }
                recyclerView.getAdapter().notifyItemRangeInserted(pageOffset, addList.size());
                pageOffset = newsList.size() + 1;
                pendingAppend = false;
                loadingMore = false;
            } else {
                // adapterをセットする
                refreshView(MyShopTabShopEventFragment.this);
            }
        }
    };

    /**
     * スクロールリスナー。
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false once the list cannot move further down, meaning the
            // bottom is reached.
            if (!recyclerView.canScrollVertically(1)) {
                // リストの下へ到着
                if (articleLoader.hasMore && !loadError && !loadingMore) {
                    // 次のページが読み込み可能
                    loadingMore = true;
                    // loadingMore stops repeated scroll events from sending duplicate requests
                    // until onSuccess clears it. pendingAppend makes onSuccess insert only the new
                    // range instead of replacing the adapter.
                    loadingBar.setVisibility(View.VISIBLE);
                    pendingAppend = true;
                    articleLoader.fetchNextPage();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    /**
     * 検索ボタン用リスナー。
     */
    public AllShopsListener searchClickListener = new AllShopsListener() {
        @Override
        public void onAllShopsClicked() {
            // Opens ShopSearchFragment inside ModalActivity, using request code 110.
            Intent intent = new Intent(getActivity(), ModalActivity.class);
            intent.putExtra("fragmentClass", ShopSearchFragment.class);
            startActivityForResult(intent, 110);
        }
    };

    /**
     * 記事タップ時用リスナー。
     */
    public ArticleActionListener articleClickListener = new ArticleActionListener() {
        @Override
        public void onArticleSelected(News news, boolean apiError, int recyclerViewId, int index) {
            // トラッキングコードを送信
            if (!TextUtils.isEmpty(news.newsId) && !TextUtils.isEmpty(news.issueDate)) {
                // Tracking is sent only when both newsId and issueDate are non-empty. deviceInfo
                // takes the characters of issueDate at indexes 2 through 7, then an underscore and
                // the id, so issueDate needs at least 8 characters.
                PaymentParams params = new PaymentParams();
                params.deviceInfo = news.issueDate.substring(2, 8) + '_' + news.newsId;
                params.merchantName = getString(R.string.from_muji_article_contributor);
                Context context = getContext();
                TrackingHelper tracker = new TrackingHelper(context);
                tracker.trackPage(getActivity(),
                        getString(R.string.page_name_from_muji_article) + news.title, params);
            }

            // Marks that an article was opened, so the next onResume can skip the reload.
            needsReload = true;
        }
    };

    /**
     * 親Fragmentのタブ状態を更新するリスナー
     */
    public RefreshListener parentNavListener = new RefreshListener() {
        @Override
        public void onRefresh() {
            // Enables every tab of the parent, then disables the entry keyed by this fragment's
            // tag.
            if (getParentFragment() instanceof MyShopTabFragment) {
                MyShopTabFragment parent = (MyShopTabFragment) getParentFragment();
                parent.setAllEnabled(true);
                parent.setEnabled(tag, false);
            }
        }
    };

    /**
     * リストのアダプターを新しくしてセットする。
     *
     * @param fragment 対象のフラグメント
     */
    public static void refreshView(MyShopTabShopEventFragment fragment) {
        // create adapter and set it in recycler view
        boolean showStub = false;
        // A new layout manager and adapter are built on every call, so the whole list is redrawn
        // from newsList.
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.recyclerView.setHasFixedSize(true);
        fragment.recyclerView.setNestedScrollingEnabled(false);
        // 4列表示
        final GridLayoutManager layoutManager = new GridLayoutManager(fragment.getContext(), 4);
        // The grid uses 4 spans, and the lookup decides how many spans each item takes.
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(4, 2));
        fragment.recyclerView.setLayoutManager(layoutManager);

        // newsList may still be null here; reachedEnd is passed so the adapter can choose what to
        // show when there are no favorite stores.
        NewsListAdapter adapter = new NewsListAdapter(fragment.getContext(), fragment.newsList, fragment.reachedEnd,
                fragment.searchClickListener, fragment.articleClickListener, fragment.parentNavListener);
        fragment.recyclerView.setAdapter(adapter);
        // アダプター操作後、スクロールポジション設定
        if (fragment.newsList != null) {
            // リストが空になったらメッセージを表示
            if (fragment.newsList.size() == 0 && !fragment.reachedEnd) {
                // The empty message appears only when the list is loaded but empty and reachedEnd
                // is false. When newsList is null, neither the message visibility nor the scroll
                // position is changed.
                fragment.emptyText.setText(fragment.getString(R.string.my_shop_tab_no_shop_event));
                fragment.emptyText.setContentDescription(fragment.getString(R.string.accessibility_my_shop_tab_no_shop_event));
                showStub = true;
            }
            fragment.emptyText.setVisibility(showStub ? View.VISIBLE : View.GONE);

            /** 復帰時にリストを見ていた位置を設定 **/
            final LinearLayoutManager llm = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();
            // 位置は最大19までに制限する
            llm.scrollToPositionWithOffset(savedFirstPosition < 20 ? savedFirstPosition : 19, savedOffset);
            // The cast works because GridLayoutManager extends LinearLayoutManager. The saved
            // position is clamped, so 35 becomes 19 while 5 stays 5. pageOffset is set to one past
            // the current size for the next appended page.
            fragment.pageOffset = fragment.newsList.size() + 1;
        }
        // Redraws all items from the adapter that was just set.
        fragment.recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void initViews() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears this tab's flag in the activity and its pending-refresh entry in the parent when
        // the fragment is created.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.putFlag(tag, false);
        }
        if (getParentFragment() instanceof MyShopTabFragment) {
            MyShopTabFragment parent = (MyShopTabFragment) getParentFragment();
            parent.setPendingRefresh(tag, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // タブ用のレイアウトをセットする。
        View view = inflater.inflate(R.layout.fragment_my_shop_tab_article, container, false);
        // These views are used by refreshView and both listeners, so onCreateView must run before
        // any load completes.
        emptyText = view.findViewById(R.id.my_shop_no_item_text_view);
        recyclerView = view.findViewById(R.id.my_shop_tab_article_recycler);
        loadingBar = view.findViewById(R.id.my_shop_tab_article_card_loading);
        // リストとリスナーを同期
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    @Override
    public void onResume() {
        // The reload is skipped only when the parent has this tab disabled and one of these holds:
        // the activity flag is set, an article was just opened, or the parent has no pending
        // refresh. Without a MyShopTabFragment parent, parentEnabled stays false and the pending
        // value stays true, so the list reloads unless the flag is set or needsReload is true.
        MainActivity activity = (MainActivity) getActivity();
        MyShopTabFragment parent = null;
        boolean parentEnabled = false;
        boolean parentPendingReferesh = true;
        if (getParentFragment() instanceof MyShopTabFragment) {
            parent = (MyShopTabFragment) getParentFragment();
            parentEnabled = parent.isEnabled(tag);
            parentPendingReferesh = parent.isPendingRefresh(MyShopTabShopEventFragment.class.getName());
        }
        if (!parentEnabled && (activity.isFlagSet(tag) || needsReload || !parentPendingReferesh)) {
            // 記事から戻った場合は再読み込みせず、親の状態だけ更新する
            if (needsReload && (parent != null)) {
                // After returning from an article, every pending refresh in the parent is cleared
                // instead of reloading.
                parent.setAllPendingRefresh(false);
            }
        } else {
            // New loaders are created on each reload, so callbacks start from an empty paging
            // state.
            articleLoader = new NewsRequest(getContext(), "3");
            articleLoader.listener = newsListener;
            favoriteStoreLoader = new FavoriteStoreListRequest(getContext());
            favoriteStoreLoader.listener = favoriteListener;

            // ページを読み込みのインジケーターを表示する
            activity.setProgressVisible(true);
            // Resetting these values stops a stale append or failure count from affecting the
            // fresh load.
            loadingMore = false;
            pendingAppend = false;
            failCount = 0;
            // Loading starts with the favorites; articles are fetched from favoriteListener.
            favoriteStoreLoader.refreshFavoriteStores();
            if (getParentFragment() instanceof MyShopTabFragment) {
                parent = (MyShopTabFragment) getParentFragment();
                // This tab stays disabled in the parent while loading; onDestroyView enables it
                // again.
                parent.setEnabled(tag, false);
            }
        }
        // The activity's flag and the parent's pending-refresh entry for this class are cleared on
        // both paths.
        needsReload = false;
        activity.featureFlags.put(MyShopTabShopEventFragment.class.getName(), Boolean.FALSE);
        if (parent != null) {
            parent.pendingRefresh.put(MyShopTabShopEventFragment.class.getName(), Boolean.FALSE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The saved offset is the first child's top minus the top padding, so it is negative when
        // that row is partly scrolled off, and 0 when there are no children.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            /** 現在のリストの位置を保存 **/
            savedFirstPosition = layoutManager.findFirstVisibleItemPosition();
            View v = recyclerView.getChildAt(0);
            savedOffset = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /** 画面を閉じた時点でリストの位置情報を初期化 **/
        savedFirstPosition = 0;
        savedOffset = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Enables this tab in the parent again once its view is gone.
        if (getParentFragment() instanceof MyShopTabFragment) {
            MyShopTabFragment parent = (MyShopTabFragment) getParentFragment();
            parent.setEnabled(tag, true);
        }
    }
}
