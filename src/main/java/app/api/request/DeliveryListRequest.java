/*
 * Uploads a delivery list and pages through the stored one. sendDeliveryList turns the given
 * deliveries into a JSON array and posts it as one "items" parameter. The overrides tell
 * PagedListLoader how to build the fetch URL and its common auth parameters, which response key
 * holds the list, and which model parses each entry.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.JsonModel;


import java.util.List;

import net.velnebex.passport.android.model.Delivery;
import net.velnebex.passport.android.my.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 配達リスト Request
 *
 */
public class DeliveryListRequest extends PagedListLoader<Delivery> {

    public DeliveryListRequest(Context context) {
        super(context);
    }

    public void sendDeliveryList(List<Delivery> addresses, ResponseCallback callback) {
        RequestParams params = AuthParams.buildCommonParams(context);
        try {
            JSONArray items = new JSONArray();
            // Positions are numbered from 1 in list order, so three deliveries are sent with
            // sequence_no 1, 2 and 3.
            int sequenceNo = 1;
            for (Delivery address : addresses) {
                JSONObject item = new JSONObject();
                item.put("jan", address.jan);
                item.put("qty", address.qty);
                item.put("sequence_no", sequenceNo);
                item.put("add_date", address.addDate);
                items.put(item);
                sequenceNo++;
            }
            String itemsStr = items.toString();
            // The array goes as a single string value, so an empty list still sends "[]".
            params.map.put("items", itemsStr);
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
            // A JSON build error reports failure with a null message and returns before any
            // request is made.
            callback.onFailure(null);
            return;
        }
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_regist_delivery_list));

        execute(url, callback, params, false);
    }

    @Override
    public JsonModel createItem() {
        return new Delivery();
    }

    @Override
    public RequestParams createBaseParams() {
        return AuthParams.buildCommonParams(context);
    }

    @Override
    public String getListKey() {
        return "items";
    }

    @Override
    public String getUrl() {
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_delivery_list));
    }
}
