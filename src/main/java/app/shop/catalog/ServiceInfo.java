/*
 * Stores a service entry's raw JSON object, which toJson returns unchanged; none of its values are
 * kept in fields.
 */
package app.shop.catalog;

import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class ServiceInfo extends JsonModel {

    public JSONObject json;

    @Override
    public void parseArray(JSONArray json) {

    }

    /**
     * Replaces the stored object, so a second call discards the first.
     */
    @Override
    public void parse(JSONObject json) {
        this.json = json;
        getString(json, "service_img");
        getString(json, "serviceName");
        getString(json, "service_url");

    }

    @Override
    public JSONObject toJson() {
        return this.json;
    }
}
