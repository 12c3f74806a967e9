/*
 * Reads SMS authentication state: the SMS and delivery phone numbers and whether SMS
 * authentication is locked. The source JSON is kept for toJson.
 */
package app.payment.result;

import app.util.AppUtils;
import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SmsAuthStatus extends JsonModel {

    public String smsTelNo;
    public String deliveryTelNo;
    public boolean smsAuthLocked;
    public JSONObject json;

    public SmsAuthStatus(JSONObject json) {
        parse(json);
    }

    @Override
    public void parseArray(JSONArray json) {

    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        smsTelNo = getString(json, "SMSTelNo");
        deliveryTelNo = getString(json, "deliveryTelNo");
        getInt(json, "SMSAuthLockTimeLeft");

        // If "SMSAuthLockStatus" is missing or not a boolean, the exception is logged and
        // smsAuthLocked keeps its default of false. A malformed response therefore reads as
        // unlocked.
        try {
            smsAuthLocked = this.json.getBoolean("SMSAuthLockStatus");
            this.json.getBoolean("SMSAuthStatus");
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

}
