/*
 * One subcategory entry, mapping the keys subcategory_img, subcategoryName and subcategory_url
 * onto fields and keeping the source object for toJson. ItemCategory creates each one empty and
 * then calls parse.
 */
package app.shop.catalog;

import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class Subcategory extends JsonModel {

    public String subcategoryImage;
    public String subcategoryName;
    public String subcategoryUrl;
    public JSONObject json;

    @Override
    public void parseArray(JSONArray json) {

    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        this.subcategoryImage = getString(json, "subcategory_img");
        this.subcategoryName = getString(json, "subcategoryName");
        this.subcategoryUrl = getString(json, "subcategory_url");
    }

    @Override
    public JSONObject toJson() {
        return this.json;
    }
}
