/*
 * Loads favorite events page by page from the corporate API. It gives the PagedListLoader base its
 * address, base query, the events array key and a new FavoriteEvent for each element.
 */
package app.favorite;

import app.util.AppUtils;
import android.content.Context;


import app.api.auth.AuthParams;
import app.api.request.PagedListLoader;
import app.cache.RequestParams;
import app.model.JsonModel;

import net.velnebex.passport.android.model.favorite.FavoriteEvent;
import net.velnebex.passport.android.my.R;

/**
 * 即決お気に入り イベント情報取得
 * コーポレートAPIの即決お気に入りのイベント情報を取得する。
 */
public class FavoriteEventRequest extends PagedListLoader<FavoriteEvent>{
    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public FavoriteEventRequest(Context context) {
        super(context);
    }

    // 取得JSONのリストを格納しているキーの名前
    @Override
    public String getListKey() {
        return "events";
    }

    // 該当の「コーポレートAPI」のURL：即決お気に入り取得
    @Override
    public String getUrl() {
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain),context.getString(R.string.api_get_favorite_events));
    }

    @Override
    public RequestParams createBaseParams() {
        // Unlike the article loader, this starts from an AuthParams instance's saved params rather
        // than the static common params. It asks for 20 items under the max key.
        RequestParams params = new AuthParams(context).buildSavedParams();
        // 取得件数
        params.map.put("max", String.valueOf(20));
        return params;
    }

    @Override
    public JsonModel createItem() {
        return new FavoriteEvent();
    }
}
