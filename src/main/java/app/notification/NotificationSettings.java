/*
 * Holds two notification flags read from a JSON object, along with the object itself. parse fills
 * the fields, while toJson builds a fresh object from the current field values instead of
 * returning the stored one.
 */
package app.notification;

import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class NotificationSettings extends JsonModel {
    public String remindMessageFlag;
    public String campaignMessageFlag;

    public JSONObject json;

    public NotificationSettings(JSONObject json) {
        parse(json);
    }
    public NotificationSettings() {};

    @Override
    public void parseArray(JSONArray json) {

    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        this.remindMessageFlag = getString(json, "remindMessageFlag");
        this.campaignMessageFlag = getString(json, "campaignMessageFlag");
    }

    @Override
    public JSONObject toJson() {
        // If building the new object throws JSONException, the object last given to parse is
        // returned instead; after the no-arg constructor that is null.
        try {
            JSONObject json = new JSONObject();
            json.put("remindMessageFlag", remindMessageFlag);
            json.put("campaignMessageFlag", campaignMessageFlag);
            return json;
        } catch (JSONException e) {
            return this.json;
        }
    }


}
