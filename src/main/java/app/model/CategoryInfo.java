/*
 * Holds one category's code and name tree read from JSON, with "" for missing keys. toJson writes
 * those two values into a new object and falls back to the object last given to parse if that
 * fails.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo extends JsonModel {
    public JSONObject json;

    public String categoryCode;
    public String categoryNameTree;

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        categoryCode = getString(json, "category_code");
        categoryNameTree = getString(json, "category_name_tree");
    }

    @Override
    public void parseArray(JSONArray arrays) {
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("category_code", categoryCode);
            json.put("category_name_tree", categoryNameTree);
            return json;
        } catch (JSONException e) {
            return this.json;
        }
    }
}
