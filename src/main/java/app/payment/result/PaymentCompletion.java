/*
 * Wraps the JSON result of a completed payment. It copies status, time, amount and prepaid balance
 * into fields and keeps the original object, which toJson returns unchanged.
 */
package app.payment.result;

import app.util.AppUtils;
import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class PaymentCompletion extends JsonModel {

    public Boolean completionPageView;
    public String chargeStatus;
    public String chargeTime;
    public String prepaidBalance;
    public String chargeAmount;
    public JSONObject json;

    public PaymentCompletion(JSONObject json) {
        parse(json);
    }

    @Override
    public void parseArray(JSONArray json) {

    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;

        // completionPageView is a Boolean object, so it stays null when the key is missing or not
        // a boolean. In that case the JSONException is logged and parsing continues with the
        // remaining fields.
        try {
            completionPageView = this.json.getBoolean("completionPageView");
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        chargeStatus = getString(this.json, "chargeStatus");
        getString(this.json, "journalId");
        chargeTime = getString(this.json, "chargeTime");
        getString(this.json, "storeCode");
        getString(this.json, "storeName");
        chargeAmount = getString(this.json, "chargeAmount");
        prepaidBalance = getString(this.json, "prepaidBalance");
        getString(this.json, "prepaidExpirationDate");

    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
