/*
 * One entry of a page history, mapping the snake_case keys item_img, material_name, item_name and
 * item_code onto fields. It has no JSON constructor, so callers create it empty and then call
 * parse.
 */
package app.shop.catalog;

import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class HistoryItem extends JsonModel {

    public String itemImage;
    public String materialName;
    public String itemName;
    public String itemCode;
    public JSONObject json;

    @Override
    public void parseArray(JSONArray json) {
    }

    @Override
    public void parse(JSONObject json)  {
        this.json = json;
        this.itemImage = getString(json, "item_img");
        this.materialName = getString(json, "material_name");
        this.itemName = getString(json, "item_name");
        this.itemCode = getString(json, "item_code");
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
