/*
 * Reads one purchase entry from JSON: trade date, item, work and material names as strings, and
 * right and left measurements as doubles. Missing or unreadable keys give "" or 0.0, and toJson
 * returns the parsed object unchanged.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseRecord extends JsonModel {

    public JSONObject json;
    public String tradeDate;
    public String itemName;
    public String workName;
    public double measurementRight;
    public double measurementLeft;
    public String materialName;

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        getString(json, "shop_cd");
        tradeDate = getString(json, "trade_date");
        getString(json, "jan");
        itemName = getString(json, "item_name");
        getString(json, "sku_name");
        getString(json, "work_code");
        workName = getString(json, "work_name");
        // getDouble gives 0.0 for an absent value, so a real zero and a missing one look the same.
        measurementRight = getDouble(json, "measurement_right");
        measurementLeft = getDouble(json, "measurement_left");
        materialName = getString(json, "material_name");
    }

    @Override
    public void parseArray(JSONArray arrays) {

    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
