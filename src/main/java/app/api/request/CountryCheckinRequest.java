/*
 * Country-level check-in history loader. It uses the same "checkin" list key and ShopStamp items
 * as CheckinRequest, but a different endpoint and only the common auth params, without num.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.JsonModel;
import app.model.ShopStamp;
import net.velnebex.passport.android.my.R;

public class CountryCheckinRequest extends PagedListLoader<ShopStamp> {
    public CountryCheckinRequest(Context context) {
        super(context);
    }

    @Override
    public JsonModel createItem() {
        return new ShopStamp();
    }

    @Override
    public RequestParams createBaseParams() {
        return AuthParams.buildCommonParams(this.context);
    }

    @Override
    public String getListKey() {
        return "checkin";
    }

    @Override
    public String getUrl() {
        return AppUtils.buildUrl(this.context.getString(R.string.url_corporate_domain), this.context.getString(R.string.api_get_country_checkin_history));
    }
}
