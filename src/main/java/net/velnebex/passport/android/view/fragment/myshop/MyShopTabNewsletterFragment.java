/*
 * Shows a paged list of news items in a four-column grid as one tab inside MyShopTabFragment,
 * keyed there by this class name. A load first refreshes the favorite store list, whose callback
 * records whether that list is empty and then always asks for the next news page. The news
 * callback either builds the grid or, when appending, announces the newly added rows. Whether
 * onResume reloads depends on the parent's enabled and pending-refresh flags for this tag and on
 * the activity flag stored under the same tag. Clicking an article records it and sets
 * pendingOpen, so the next onResume re-checks its favorite state instead of reloading.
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
import app.myshop.favorite.AllShopsListener;
import app.myshop.favorite.ArticleActionListener;
import app.myshop.favorite.NewsListAdapter;
import app.myshop.favorite.RefreshListener;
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

/**
 * お気に入りフラグメントクラス
 *
 */
public class MyShopTabNewsletterFragment extends MujiBaseFragment {

    /**
     * Created only when an opened article was not already a favorite, so its favorite state can be
     * checked on return.
     */
    public FavoriteArticleRequest articleLoader;

    // コンテンツ表示部分
    public RecyclerView recyclerView;
    /**
     * Footer spinner, shown while a further page loads and hidden by each news callback.
     */
    public ProgressBar loadingBar;
    /**
     * Captured in onPause to read the first visible row. A GridLayoutManager passes this cast
     * because it extends LinearLayoutManager.
     */
    public LinearLayoutManager layoutManager;

    /** ニュース情報 */
    public NewsRequest newsletterFetcher;
    /** お気に入り店舗一覧 */
    public FavoriteStoreListRequest newsListManager;
    /** お気に入りニュース情報 */
    public List<News> newsList;
    /** 無し */
    public boolean emptyList;

    /** 位置 */
    public int nextPosition;
    /** リスト表示追加中 */
    public boolean appending = false;
    /** 追加読込中 */
    public boolean loadingMore;
    /** 取得失敗 */
    public boolean loadFailed;
    /** 再リトライ回数 */
    public int retryCount = 0;

    /** タグ */
    public String tag =  MyShopTabNewsletterFragment.class.getName();
    /** 選択位置 */
    public int selectedItemPosition;
    /** 選択したニュース */
    public News selectedNews;
    /** 選択したブール変数 */
    public boolean selectedFlag;
    /** 選択したインデックス */
    public int selectedIndex;
    /** 待設定開く */
    public boolean pendingOpen;
    /** 静的スクロール位置 */
    public static int savedScrollPosition;
    /** 静的スクロールオフセット */
    public static int savedScrollOffset;

    @Override
    public void onResume() {
        MainActivity activity = (MainActivity) getActivity();

        boolean enabled = false;
        // Outside a MyShopTabFragment parent, enabled stays false and refresh stays true, so a
        // reload then depends only on the activity flag and pendingOpen.
        boolean refresh = true;
        MyShopTabFragment tabFragment = null;

        if (getParentFragment() instanceof MyShopTabFragment) {
            tabFragment = (MyShopTabFragment) getParentFragment();
            enabled = tabFragment.isEnabled(tag);
            refresh = tabFragment.isPendingRefresh(tag);
        }
        //記事がお気に入りか確認
        if (pendingOpen && !selectedFlag) {
            // favoriteCallback later writes the result into the selected item's clipStatus.
            articleLoader =  new FavoriteArticleRequest(getContext());
            articleLoader.checkFavorite(selectedNews.articleNewsId, favoriteCallback);
        }

        // && binds tighter than ||, so this reads enabled || (!flagSet && !pendingOpen &&
        // refresh). A forced reload always runs; otherwise a pending refresh runs only when no
        // article was just opened and the activity flag is unset.
        if (enabled || !activity.isFlagSet(tag) && !pendingOpen && refresh) {
            newsletterFetcher = new NewsRequest(getContext(),"1");
            newsletterFetcher.listener = loadCallback;
            // The store list loads first and fetchCallback then starts the news fetch, so
            // newsletterFetcher must be assigned before refreshFavoriteStores is called.
            newsListManager = new FavoriteStoreListRequest(getContext());
            newsListManager.listener = fetchCallback;
            activity.setProgressVisible(true);
            loadingMore = false;
            appending = false;
            // Clearing appending and the retry counter makes the next news result rebuild the
            // whole grid and restarts the count toward the two-failure alert.
            retryCount = 0;
            newsListManager.refreshFavoriteStores();
            if (getParentFragment() instanceof MyShopTabFragment) {
                MyShopTabFragment shopTab = (MyShopTabFragment) getParentFragment();
                // The forced reload is used up here, so the next resume does not reload again
                // unless something re-enables this tag.
                shopTab.setEnabled(tag, false);
            }
        }else if(pendingOpen && tabFragment != null){
            //記事を開いた後は各タブの更新待ちを解除
            tabFragment.setAllPendingRefresh(false);
        }
        // pendingOpen, the activity flag and this tag's pending refresh are cleared after every
        // resume, whichever branch ran.
        pendingOpen = false;
        activity.putFlag(tag, false);
        if (tabFragment != null) {
            tabFragment.setPendingRefresh(tag, false);
        }

        super.onResume();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Both of this tag's flags start cleared. The first onResume still reloads, because
            // isEnabled returns true for a tag not yet in enabledFlags.
            activity.putFlag(tag, false);
        }
        if (getParentFragment() instanceof MyShopTabFragment) {
            ((MyShopTabFragment) getParentFragment()).setPendingRefresh(tag, false);
        }
    }

    /**
     * このメソッドはフラグメントのビューが作成されかつ、Activity に付加されている間に呼ばれます。
     * レイアウト xml ファイルに合わせて、Fragment で呼ばれる Android が提供するコールバックです。
     * @return フラグメントにおける UI View 階層のルート
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_shop_tab_article, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_shop_tab_article_recycler);
        loadingBar = (ProgressBar) v.findViewById(R.id.my_shop_tab_article_card_loading);
        // Infinite scrolling is driven by scrollListener, attached once for each created view.
        recyclerView.addOnScrollListener(scrollListener);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scroll fields are static, so resetting them here makes a newly created instance
        // start at the top.
        savedScrollPosition = 0;
        savedScrollOffset = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getParentFragment() instanceof MyShopTabFragment) {
            ((MyShopTabFragment) getParentFragment()).setEnabled(tag, true);
        }
    }

    /**
     * 再表示対応　位置とオフセット保存処理
     */
    @Override
    public void onPause() {
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager!=null) {
            // For example, if row 12 is the first visible and its top sits 30 px above the padded
            // edge, this stores 12 and -30 for setupRecyclerView to restore.
            savedScrollPosition = layoutManager.findFirstVisibleItemPosition();
            View view = recyclerView.getChildAt(0);
            savedScrollOffset = view!=null ? (view.getTop() - recyclerView.getPaddingTop()):0;
        }
        super.onPause();
    }

    /**
     * リスト取得 リスナー　処理パターン
     */
    public PagedListLoader.ListListener fetchCallback = new PagedListLoader.ListListener() {

        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            List<FavoriteStore> favoriteStoreList = newsListManager.getItems();
            // Success reads getItems, while the failure paths below read getFavoriteStores
            // instead.
            emptyList = favoriteStoreList == null || favoriteStoreList.size() == 0;
            //一覧を取得
            newsletterFetcher.fetchNextPage();
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            // Get最前面ストアリストと空をチェック
            List<FavoriteStore> favoriteStoreList = newsListManager.getFavoriteStores();
            if (favoriteStoreList != null) {
                emptyList = (favoriteStoreList.size() == 0);
            } else {
                // With no store list, emptyList is false and retryCount goes up. One failure here
                // plus one failed news load then reaches the alert threshold of 2.
                emptyList = false;
                retryCount++;
            }
            // The news page is requested whatever the store outcome, so a store failure does not
            // stop the news load.
            newsletterFetcher.fetchNextPage();

        }

        @Override
        public void onError(int i) {
            AppUtils.log();
            // Get最前面ストアリストと空をチェック
            List<FavoriteStore> favoriteStoreList = newsListManager.getFavoriteStores();
            if (favoriteStoreList != null) {
                emptyList = (favoriteStoreList.size() == 0);
            } else {
                emptyList = false;
                retryCount++;
            }
            // Handled the same way as onFailure, for an error code.
            newsletterFetcher.fetchNextPage();
        }
    };

    /**
     * ニュース取得リスナー　処理
     */
    public PagedListLoader.ListListener loadCallback = new PagedListLoader.ListListener() {

        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            // Clearing loadFailed lets scrolling to the bottom request more pages again.
            loadFailed = false;

            // 最前面ニュースリストを取得
            newsList = newsletterFetcher.getItems();
            loadingBar.setVisibility(View.GONE);

            ((MainActivity) getActivity()).setProgressVisible(false);
            //アダプターに追加
            if(appending) {
                List<News> newsListPart = new ArrayList<>();
                // Index arithmetic: with 20 items shown, nextPosition is 21. After a page grows
                // newsList to 40, i runs from 20 to 39 and counts 20 new items, which are
                // announced at adapter position 21, and nextPosition becomes 41.
                for (int i=nextPosition-1; i<newsList.size(); i++) {
                    newsListPart.add(newsList.get(i));
                }
                recyclerView.getAdapter().notifyItemRangeInserted(nextPosition, newsListPart.size());
                nextPosition =  newsList.size()+1;
                // Clearing both flags lets the scroll listener ask for the next page.
                appending = false;
                loadingMore = false;
            }else{
                // A non-append result replaces the layout manager and the adapter entirely.
                setupRecyclerView(MyShopTabNewsletterFragment.this);
            }

        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            // Setting loadFailed stops scrollListener from requesting more pages until a later
            // success.
            loadFailed = true;
            loadingBar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setProgressVisible(false);
            // 最前面ニュースリストを取得
            newsList = newsletterFetcher.getNewsList();
            //データ取得できていない場合　失敗回数が2回以上でエラー表示
            if (newsList == null) {
                retryCount++;
                // A null store list (retryCount 1) followed by a null news list (retryCount 2)
                // shows the alert. A single news failure right after a reload does not.
                if (retryCount>=2) {
                    showAlertDialog(getString(R.string.api_error_message_failed_get_data));
                }
            }

            // The grid is still rebuilt with whatever newsList holds, including null.
            setupRecyclerView(MyShopTabNewsletterFragment.this);

        }

        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            loadFailed = true;
            loadingBar.setVisibility(View.GONE);
            ((MainActivity) getActivity()).setProgressVisible(false);
            // 最前面ニュースリストを取得
            newsList = newsletterFetcher.getNewsList();
            //データ取得できていない場合　失敗回数が2回以上でエラー表示
            if (newsList == null) {
                retryCount++;
                if (retryCount>=2) {
                    showAlertDialog(getString(R.string.api_error_message_failed_get_data));
                }
            }
            // Handled the same way as onFailure.
            setupRecyclerView(MyShopTabNewsletterFragment.this);
        }
    };

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false once the list cannot move further down, that is, at
            // the bottom.
            if (!recyclerView.canScrollVertically(1)) {
                // onScrolled fires repeatedly at the bottom, and loadingMore keeps this to one
                // page request at a time. hasMore and loadFailed stop requests once no more pages
                // exist or a load has failed.
                if (newsletterFetcher.hasMore && !loadFailed &&!loadingMore){
                    loadingMore = true;
                    loadingBar.setVisibility(View.VISIBLE);
                    appending = true;
                    newsletterFetcher.fetchNextPage();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };

    /**
     * リスト設定 処理 共通
     * @param tab タブ
     */
    public static void setupRecyclerView(MyShopTabNewsletterFragment tab) {

        // コンテンツ全表示
        tab.recyclerView.setVisibility(View.VISIBLE);

        // コンテンツの長さを固定にすることでパフォーマンス向上
        tab.recyclerView.setHasFixedSize(true);

        //NestedScrollViewと組み合わせて使う時場合　スクロールが無効
        tab.recyclerView.setNestedScrollingEnabled(false);

        // レイアウトマネージャーのセット　グリッドのカラム設定
        GridLayoutManager layoutManager = new GridLayoutManager(tab.getContext(), 4);

        // スパン（間隔）の設定
        GridSpanSizeLookup spanSizeLookup = new GridSpanSizeLookup(4, 2);
        // Each call builds a new four-span grid manager, so the scroll position must be restored
        // below after the swap.
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        tab.recyclerView.setLayoutManager(layoutManager);

        // アダプタの設定
        NewsListAdapter adapter = new NewsListAdapter(tab.getContext(), tab.newsList, tab.emptyList, tab.searchClickListener,tab.articleClickListener, tab.newsletterCallback);
        // The adapter receives the current newsList, emptyList and this fragment's three
        // listeners.
        tab.recyclerView.setAdapter(adapter);

        // Restore runs only when news data exists. The saved position is capped at 19, so 35
        // becomes 19 and 7 stays 7.
        if(tab.newsList != null) {
            ((LinearLayoutManager) tab.recyclerView.getLayoutManager()).scrollToPositionWithOffset(savedScrollPosition<20?savedScrollPosition:19, savedScrollOffset);
            // nextPosition starts one past the list size, so 20 items give 21, matching the append
            // arithmetic in loadCallback.
            tab.nextPosition =  tab.newsList.size()+1;
        }
        tab.recyclerView.getAdapter().notifyDataSetChanged();
    }

    public AllShopsListener searchClickListener = () -> {
        // ショップ検索のモーダル画面へ遷移
        Intent shopSearchIntent = new Intent(getActivity(), ModalActivity.class);
        shopSearchIntent.putExtra("fragmentClass", ShopSearchFragment.class);
        // Opens shop search in ModalActivity, named by the fragmentClass extra, under request code
        // 110.
        startActivityForResult(shopSearchIntent, 110);
    };

    public ArticleActionListener articleClickListener = (news, favoriteStat, selectedIndex, itemPosition) -> {

        // Tracking needs both newsId and issueDate. issueDate.substring(2, 8) throws
        // StringIndexOutOfBoundsException when the string has fewer than 8 characters.
        if (!TextUtils.isEmpty(news.newsId) && !TextUtils.isEmpty(news.issueDate)) {
            //タグマネージャー用追加
            PaymentParams param = new PaymentParams();
            // For example, issueDate "1234567890" and newsId "n1" give "345678_n1".
            param.deviceInfo = news.issueDate.substring(2, 8) + "_" + news.newsId;
            param.merchantName = getString(R.string.from_muji_article_contributor);
            //トラック
            final Context context = getContext();
            TrackingHelper helper = new TrackingHelper(context);
            helper.trackPage(getActivity(), getString(R.string.page_name_from_muji_article) + news.title, param);

        }
        //選択した記事の保存パラメータ
        selectedNews = news;
        // The selection is only recorded here; onResume acts on it through pendingOpen.
        selectedFlag = favoriteStat;
        this.selectedIndex = selectedIndex;
        this.selectedItemPosition = itemPosition;
        pendingOpen = true;
    };

    /**
     * お気に入り状態変更時の各タブ再読込フラグ更新
     */
    public RefreshListener newsletterCallback = new RefreshListener() {

        @Override
        public void onRefresh() {
            if (getParentFragment() instanceof MyShopTabFragment) {
                MyShopTabFragment shopTab = (MyShopTabFragment) getParentFragment();
                // Every known tab is forced to reload on its next resume except this one. Only
                // tags already in enabledFlags are touched, and any others read as true anyway.
                shopTab.setAllEnabled(true);
                shopTab.setEnabled(tag, false);
            }
        }
    };

    /**
     * お気に入りしているかの確認
     */
    public ResponseCallback favoriteCallback = new ResponseCallback() {

        @Override
        public void onErrorCode(int errorCode) {
            // Errors are only logged, leaving clipStatus as it was.
            AppUtils.log();
        }

        @Override
        public void onFailure(String error) {
            AppUtils.log();
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            try {
                // A count of 0 marks the selected item as not a favorite, and any other count
                // marks it as one. selectedIndex indexes newsList, while selectedItemPosition is
                // the adapter row, both supplied by the click listener.
                if (response.getInt("count") == 0) {
                    newsList.get(selectedIndex).clipStatus = false;
                    recyclerView.getAdapter().notifyItemChanged(selectedItemPosition);
                } else {
                    newsList.get(selectedIndex).clipStatus = true;
                    recyclerView.getAdapter().notifyItemChanged(selectedItemPosition);
                }
            } catch (JSONException e) {
                // A missing or non-integer "count" leaves the item unchanged.
                AppUtils.log();
                e.getLocalizedMessage();
            }
        }
    };
}
