/*
 * Reads one shop check-in stamp from JSON: shop name, check-in time, stamp id and index, image
 * URL, and a country/prefecture code and name. Text fields fall back to "" and numbers to 0.
 * toJson returns the source object.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopStamp extends JsonModel {
    public JSONObject json;

    public String shopName;
    public String checkinDatetime;
    public int stampId;
    public int stampIndex;
    public String stampImageUrl;
    public String countryPrefCode;
    public String countryPrefName;

    @Override
    public void parse(JSONObject json) {
        this.json = json;

        getString(json, "shop_cd");
        shopName = getString(json, "shop_name");
        checkinDatetime = getString(json, "checkin_datetime");
        stampId = getInt(json, "stamp_id");
        stampIndex = getInt(json, "stamp_index");
        // The key is "stamp_img", not the field's name.
        stampImageUrl = getString(json, "stamp_img");
        
        countryPrefCode = getString(json, "country_pref_cd");
        countryPrefName = getString(json, "country_pref_name");
    }

    @Override
    public void parseArray(JSONArray arrays) {

    }

    @Override
    public JSONObject toJson() {
        return json;
    }

}
