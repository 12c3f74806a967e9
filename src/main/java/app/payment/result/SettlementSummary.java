/*
 * Keeps a settlement's id and its remaining time to expiry from a JSON object, and returns that
 * same object from toJson.
 */
package app.payment.result;

import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SettlementSummary extends JsonModel {

    public String settlementId;
    public int expirationTimeLeft;
    public JSONObject json;

    public SettlementSummary(JSONObject json) {
        parse(json);
    }

    @Override
    public void parseArray(JSONArray json) {

    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        settlementId = getString(json, "settlementId");
        getInt(json, "paymentType");
        getString(json, "expirationTime");
        // Stored as a primitive int taken from the inherited getInt helper, unlike the string
        // fields around it.
        expirationTimeLeft = getInt(json, "expirationTimeLeft");
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

}
