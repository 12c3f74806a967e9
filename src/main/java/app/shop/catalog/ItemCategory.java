/*
 * Parses a category name and its nested list of Subcategory objects from JSON. parse builds a new
 * list on each call, and toJson returns the stored source object.
 */
package app.shop.catalog;

import app.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class ItemCategory extends JsonModel {
    public String categoryName;

    public List<Subcategory> subcategories;
    public JSONObject json;
    public ItemCategory() {};

    @Override
    public void parseArray(JSONArray json) {

    }

    @Override
    public void parse(JSONObject json) {
        try {
            this.json = json;
            this.categoryName = getString(json, "categoryName");
            JSONArray subcategoriesJson =getJsonArray(json, "subcategories");

            subcategories = new ArrayList<>();
            // getJSONObject throws JSONException when an element is not an object. The list then
            // holds only the elements before it, and the exception still escapes parse.
            for (int i = 0; i < subcategoriesJson.length(); i++) {
                Subcategory item = new Subcategory();
                JSONObject itemJson = subcategoriesJson.getJSONObject(i);
                item.parse(itemJson);
                subcategories.add(item);
            }
        } catch (JSONException e) {
            // parse() declares no checked exceptions, so the JSONException is rethrown unchecked
            throw sneakyThrow(e);
        }
    }

    @Override
    public JSONObject toJson() {
        return this.json;
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler accepts the throw
     * without a throws clause. The erased cast lets the original checked exception pass through
     * unchanged, and the return type only allows writing "throw sneakyThrow(e)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
