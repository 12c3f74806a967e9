/*
 * Loads news items from the corporate API as a paged list, optionally filtered by delivery type.
 * The constructor adds delivery_type only when a type is given. createBaseParams supplies the auth
 * params plus a page size taken from a string resource. getNewsList returns the loaded items only
 * when hasCache is true, and null otherwise.
 */
package app.news;

import app.util.AppUtils;
import android.content.Context;


import app.api.auth.AuthParams;
import app.api.request.PagedListLoader;
import app.cache.RequestParams;
import app.model.JsonModel;

import java.io.Serializable;
import java.util.List;

import net.velnebex.passport.android.model.News;
import net.velnebex.passport.android.my.R;

/**
 * 即決 ニュース情報取得
 * コーポレートAPIのニュース情報を取得する。
 */
public class NewsRequest extends PagedListLoader<News> implements Serializable{

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param newsType ニュースのタイプ
     */
    public NewsRequest(Context context, String newsType) {
        super(context);
        if (newsType != null) putParam("delivery_type", newsType);
    }

    // 取得JSONのリストを格納しているキーの名前
    @Override
    public String getListKey() {
        return "news";
    }

    // 該当の「コーポレートAPI」のURL：即決ニュース取得
    @Override
    public String getUrl() {
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain),
                context.getString(R.string.api_get_muji_news_list));
    }

    @Override
    public RequestParams createBaseParams() {
        AuthParams authParams = new AuthParams(context);
        // Builds the common params from the AuthParams instance's appContext rather than from the
        // context passed in.
        RequestParams params = AuthParams.buildCommonParams(authParams.appContext);
        // The count comes from a string resource, so it is sent as text under the num key.
        params.map.put(PARAM_KEY_NUMBER, authParams.appContext.getString(R.string.get_muji_news_list_num));
        return params;
    }

    @Override
    public JsonModel createItem() {
        return new News();
    }

    /**
     * 即決ニュースの一覧を取得する。
     * <p><strong>nullのチェックは各自行うこと。</p>
     * @return 即決ニュースの一覧
     */
    public List<News> getNewsList() {
        if (hasCache()) {
            return getItems();
        } else {
            // Null, not an empty list, when nothing is cached.
            return null;
        }
    }

    // 即決APIのキー：ニュースの取得件数
    public static final String PARAM_KEY_NUMBER = "num";
}
