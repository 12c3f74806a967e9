/*
 * Configures PagedListLoader for the hemming setting list, parsing each entry of
 * "hemming_setting_list" as a PurchaseRecord.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.JsonModel;
import app.model.PurchaseRecord;


import net.velnebex.passport.android.my.R;

/**
 *
 * Hemming Setting Request
 *
 */
public class HemmingSettingListRequest extends PagedListLoader<PurchaseRecord> {
    public HemmingSettingListRequest(Context context) {
        super(context);
    }

    @Override
    public JsonModel createItem() {
        return new PurchaseRecord();
    }

    @Override
    public RequestParams createBaseParams() {
        // Uses the saved auth parameters from AuthParams instead of the common ones that the
        // favourite list requests build.
        return new AuthParams(context).buildSavedParams();
    }

    @Override
    public String getListKey() {
        return "hemming_setting_list";
    }

    @Override
    public String getUrl() {
        // Each call rebuilds the URL from string resources.
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_hemming_setting_list));
    }

}
