/*
 * Loads the user's favorite articles page by page from the corporate API, and also sends add,
 * remove and check calls for a single article. For the paged list, it supplies the PagedListLoader
 * base with four things: the address (getUrl), the query (createBaseParams), the JSON array key
 * (getListKey) and an item factory (createItem). The three single-article methods work
 * differently. Each builds the common auth params, puts the given id under the newsid key and
 * calls execute with false as the last argument. The reply goes to the caller's callback.
 * checkFavorite posts to the same address as the paged list.
 */
package app.favorite;

import app.util.AppUtils;
import android.content.Context;


import app.api.auth.AuthParams;
import app.api.request.PagedListLoader;
import app.api.request.ResponseCallback;
import app.cache.RequestParams;
import app.model.JsonModel;

import net.velnebex.passport.android.model.favorite.FavoriteArticle;
import net.velnebex.passport.android.my.R;

/**
 * 即決お気に入り 記事取得
 * コーポレートAPIの即決お気に入り記事を取得する。
 */
public class FavoriteArticleRequest extends PagedListLoader<FavoriteArticle>{

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public FavoriteArticleRequest(Context context) {
        super(context);
    }

    // 取得JSONのリストを格納しているキーの名前
    @Override
    public String getListKey() {
        // The paged reply's items are read from the array stored under this key.
        return "news";
    }

    // 該当の「コーポレートAPI」のURL：即決お気に入り取得
    @Override
    public String getUrl() {
        // Joins the corporate domain string resource with the favorite-article path resource;
        // checkFavorite reuses this address as well.
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain),context.getString(R.string.api_get_favorite_article));
    }

    /**
     * お気に入りを追加する。
     * @param shopCd
     */
    public void addFavorite(String shopCd, ResponseCallback callback) {

        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain),context.getString(R.string.api_add_favorite_article));

        // 共通パラメータ
        RequestParams params = AuthParams.buildCommonParams(context);

        // 独自パラメータ
        params.map.put(PARAM_KEY_NEWS_ID, shopCd);

        // リクエスト実行
        execute(url,callback,params,false);
    }

    /**
     * お気に入りを削除する。
     * @param shopCd
     */
    public void removeFavorite(String shopCd, ResponseCallback callback) {

        // URL
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain),context.getString(R.string.api_delete_favorite_article));

        // 共通パラメータ
        RequestParams params = AuthParams.buildCommonParams(context);

        // 独自パラメータ
        params.map.put(PARAM_KEY_NEWS_ID, shopCd);

        // リクエスト実行
        execute(url,callback,params,false);
    }

    /**
     * お気に入りをチェックする。
     * @param shopCd
     */
    public void checkFavorite(String shopCd, ResponseCallback callback) {

        // 共通パラメータ
        RequestParams params = AuthParams.buildCommonParams(context);

        // 独自パラメータ
        params.map.put(PARAM_KEY_NEWS_ID, shopCd);

        // リクエスト実行
        execute(getUrl(),callback,params,false);
    }


    @Override
    public RequestParams createBaseParams() {
        // Starts from the shared auth params and asks for 20 items per request, sent as text under
        // the num key.
        RequestParams params = AuthParams.buildCommonParams(context);
        // 取得件数
        params.map.put("num", String.valueOf(20));
        return params;
    }

    @Override
    public JsonModel createItem() {
        // Each element of the news array becomes a fresh FavoriteArticle.
        return new FavoriteArticle();
    }

    // お気に入りAPIのキー：ニュースID。
    private static final String PARAM_KEY_NEWS_ID = "newsid";
}
