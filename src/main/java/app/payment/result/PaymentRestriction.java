/*
 * Parses which payment and authentication methods apply and whether payment is prohibited or
 * limited, keeping the source JSON for toJson.
 */
package app.payment.result;

import app.util.AppUtils;
import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class PaymentRestriction extends JsonModel {
    public PaymentMethod paymentMethod;
    public AuthMethod authMethod;
    public boolean paymentProhibited;
    public boolean paymentLimited;
    public JSONObject json;

    public PaymentRestriction(JSONObject json) {
        parse(json);
    }

    @Override
    public void parseArray(JSONArray json) {

    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        // Both flags share one try, so if "paymentProhibition" is missing, "paymentLimitation" is
        // never read. Both then stay false even when the second key is present.
        try {
            paymentProhibited = this.json.getBoolean("paymentProhibition");
            paymentLimited = this.json.getBoolean("paymentLimitation");
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        // Runs after the try, so the methods are resolved even when a flag failed to parse;
        // unrecognised codes leave them null.
        paymentMethod = PaymentMethod.getByPaymentMethod(getString(json,"paymentMethod"));
        authMethod = AuthMethod.getByAuthMethod(getString(json, "authMethod"));
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

}
