/*
 * Marks one news item as read on the server: readNews posts newsId with the saved auth params and
 * only logs the outcome. Caching is on, so a successful reply is written under a key that includes
 * newsId; the cached copy that execute returns is ignored.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.model.News;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class NewsReadRequest extends BaseApiRequest {
    public NewsReadRequest() {
        super(MujiApplication.appContext);
    }

    /**
     * The context argument feeds only AuthParams; the URL strings and the base class use the
     * application context.
     */
    public void readNews(News news, Context context) {
        String url = AppUtils.buildUrl(MujiApplication.appContext.getString(R.string.url_corporate_domain), MujiApplication.appContext.getString(R.string.api_read_news));
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.log();
            }

            @Override
            public void onErrorCode(int resultCode) {
                AppUtils.log();
            }

            @Override
            public void onFailure(String message) {
                AppUtils.log();
            }
        };
        RequestParams request = new AuthParams(context).buildSavedParams();
        request.map.put("newsId", news.newsId);
        execute(url, callback, request, true);
    }
}
