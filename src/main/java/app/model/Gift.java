/*
 * Reads one gift's id, code, name, image and detail URLs, terms of use and place of use from JSON,
 * and keeps the source object for toJson. Equality and hashing go by giftId alone, so two gifts
 * with the same id match in sets and maps whatever their other fields hold.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gift extends JsonModel {

    public  JSONObject     json;
    public  String         giftId;
    public  String         giftCode;
    public  String         giftName;
    public  String         giftImageUrl;
    public  String         giftDetailUrl;
    public  String         termsOfUse;
    public  String         usePlace;

    @Override
    public boolean equals(Object obj) {
        Gift that = (Gift)obj;
        return this.giftId.equals(that.giftId);
    }

    @Override
    public int hashCode() {
        // A null giftId hashes to 0. parse itself stores "" rather than null for a missing id.
        return giftId == null ? 0 : giftId.hashCode();
    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;

        this.giftId = getString(json, "giftId");
        this.giftCode = getString(json, "giftCode");
        this.giftName = getString(json, "giftName");

        getString(json, "subTitle");
        getInt(json, "giftType");
        getInt(json, "pointBalance");
        getInt(json, "pointGranted");
        getInt(json, "couponRate");

        getString(json, "giftStartDate");
        getString(json, "giftEndDate");
        getInt(json, "activeFlag");

        this.giftImageUrl = getString(json, "giftImageUrl");
        this.giftDetailUrl = getString(json, "giftDetailUrl");

        getInt(json, "giftBarcodeDispFlg");

        this.termsOfUse = getString(json, "termsOfUse");

        this.usePlace = getString(json, "usePlace");
    }

    @Override
    public void parseArray(JSONArray arrays) {

    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
