/*
 * Loads the general master list and records the day of the last successful load. The constructor
 * installs a loader listener that, on success, saves today's local midnight in default shared
 * preferences under "last_date_get_general_list" before passing the JSON to the caller. It
 * forwards errors and failures unchanged, and a null caller callback only skips forwarding.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.JsonModel;


import java.util.Calendar;

import net.velnebex.passport.android.model.GeneralList;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 *
 * General List Request
 *
 */
public class LastFetchGeneralListRequest extends PagedListLoader<GeneralList> {

    /**
     * Caller-side callback; onFailed receives the loader itself rather than a message.
     */
    public interface GeneralListCallback {
        void onFailedWithErrorCode(int errorCode);
        void onFailed(PagedListLoader<?> loader);
        void onSuccess(JSONObject object);
    }

    public LastFetchGeneralListRequest(Context context, final GeneralListCallback generalCallback) {
        super(context);
        // Assigns the inherited listener field, so results reach generalCallback through this
        // adapter.
        listener = new ListListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // Stored as milliseconds in text. A success at 15:42 and one at 09:10 on the same
                // local day both store the value for 00:00 of that day.
                String currentDateStr = String.valueOf(getMidnightCalendar().getTimeInMillis());
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LastFetchGeneralListRequest.this.context);
                SharedPreferences.Editor editor = preferences.edit();
                String key = "last_date_get_general_list";
                String value = currentDateStr;
                editor.putString(key, value);
                // commit writes synchronously, so the date is saved before
                // generalCallback.onSuccess runs.
                editor.commit();
                if (generalCallback != null) {
                    generalCallback.onSuccess(result);
                }
            }

            @Override
            public void onError(int resultCode) {
                if (generalCallback != null) {
                    generalCallback.onFailedWithErrorCode(resultCode);
                }
            }

            @Override
            public void onFailure(PagedListLoader<?> loader) {
                if (generalCallback != null) {
                    generalCallback.onFailed(loader);
                }
            }
        };
    }

    /**
     * Clears HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND of the current local time.
     */
    public static Calendar getMidnightCalendar() {
        // Uses the default time zone, so midnight follows the device's zone setting.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now;
    }

    @Override
    public JsonModel createItem() {
        return new GeneralList();
    }

    @Override
    public RequestParams createBaseParams() {
        return new AuthParams(context).buildSavedParams();
    }

    @Override
    public String getListKey() {
        return "masterList";
    }

    @Override
    public String getUrl() {
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_general_list));
    }
}
