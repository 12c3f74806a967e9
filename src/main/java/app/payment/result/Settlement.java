/*
 * Holds a settlement's status, amount, completion time, method and prepaid balance, copied from a
 * JSON object that is also kept and returned unchanged by toJson.
 */
package app.payment.result;

import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class Settlement extends JsonModel {

    public String settlementStatus;
    public String settlementAmount;
    public String settlementCompletionTime;
    public PaymentMethod paymentMethod;
    public String prepaidBalance;
    public JSONObject json;

    public Settlement(JSONObject json) {
        parse(json);
    }

    @Override
    public void parseArray(JSONArray json) {

    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        settlementStatus = getString(json, "settlementStatus");
        settlementAmount = getString(json, "settlementAmount");
        settlementCompletionTime = getString(json, "settlementCompletionTime");
        // The code goes through PaymentMethod.getByPaymentMethod, so "CARD" becomes CREDIT and any
        // code other than PREPAID or CARD becomes null.
        paymentMethod = PaymentMethod.getByPaymentMethod(getString(json,"paymentMethod"));
        prepaidBalance = getString(json, "prepaidBalance");
        getString(json, "expirationTime");
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

}
