/*
 * Sends SNS link and unlink requests to the corporate domain. Each request builds signed params
 * from a new AuthParams, which resets the shared timestamp, then adds the SNS name and user id and
 * executes against the URL chosen by getUrl.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;

import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class SnsLinkApi extends ApiUrlProvider {
    public SnsLinkApi(Context context) {
        super(context);
    }

    @Override
    public String getLinkUrl() {
        return AppUtils.buildUrl(context23.getString(R.string.url_corporate_domain),context23.getString(R.string.api_link_sns));
    }

    @Override
    public String getUnlinkUrl() {
        return AppUtils.buildUrl(context23.getString(R.string.url_corporate_domain),context23.getString(R.string.api_unlink_sns));
    }

    @Override
    public String getConfirmUrl() {
        // SNS has no confirm endpoint, so getUrl(ACTION_CONFIRM) returns null for this class.
        return null;
    }

    public JSONObject requestLink(ResponseCallback callback, String sns, String userId) {
        AuthParams authParams = new AuthParams(context23);
        // buildSavedParams falls back to the first salt when no auth key is saved, so a link
        // request can be signed before a key exists.
        RequestParams p = authParams.buildSavedParams();
        p.map.put("SNS", sns);
        p.map.put("userId", userId);
        return execute(getUrl(ACTION_LINK), callback, p, false);
    }

    public JSONObject requestUnlink(ResponseCallback callback, String sns, String userId) {
        AuthParams authParams = new AuthParams(context23);
        RequestParams p = authParams.buildSavedParams();
        p.map.put("SNS", sns);
        p.map.put("userId", userId);
        return execute(getUrl(ACTION_UNLINK), callback, p, false);
    }
}
