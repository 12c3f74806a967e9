/*
 * Check-in history loader on PagedListLoader: it names the endpoint, the "checkin" list key and
 * ShopStamp items, and adds num=10 to the common auth params. saveCheckin separately records, in
 * default shared preferences, when each shop was last checked in, as a JSON object stored under
 * "checkinShops".
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.JsonModel;
import app.model.ShopStamp;
import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinRequest extends PagedListLoader<ShopStamp> {
    @Override
    public JsonModel createItem() {
        return new ShopStamp();
    }

    @Override
    public RequestParams createBaseParams() {
        RequestParams params = AuthParams.buildCommonParams(this.context);
        // num is among the keys buildCacheKey skips, so it does not change the cache key.
        params.map.put("num", String.valueOf(10));
        return params;
    }

    /**
     * Adds shopId's entry with the current time in milliseconds, or overwrites it, so only a
     * shop's latest check-in is kept. Example: stored {"A":5} and shopId "B" give {"A":5,"B":now}.
     * Stored text that is not valid JSON is logged and nothing is saved. commit() writes
     * synchronously.
     */
    public void saveCheckin(String shopId) {
        try {
            String checkinJson = PreferenceManager.getDefaultSharedPreferences(this.context).getString("checkinShops", "");
            if (checkinJson == null || checkinJson.equals("")) {
                checkinJson = "";
            }
            JSONObject json;
            if (checkinJson.length() > 0) {
                json = new JSONObject(checkinJson);
            } else {
                json = new JSONObject();
            }
            json.put(shopId, new Date().getTime());
            String jsonString = json.toString();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("checkinShops", jsonString);
            editor.commit();
        } catch (JSONException ex) {
            AppUtils.log();
            ex.getLocalizedMessage();
        }
    }

    public CheckinRequest(Context context) {
        super(context);
    }

    @Override
    public String getListKey() {
        return "checkin";
    }

    @Override
    public String getUrl() {
        return AppUtils.buildUrl(this.context.getString(R.string.url_corporate_domain), this.context.getString(R.string.api_get_checkin_history));
    }
}
