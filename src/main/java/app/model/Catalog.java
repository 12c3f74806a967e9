/*
 * Turns a JSON object into two lists: categories from "category_list" and skus from "sku_list",
 * each entry parsed by CategoryInfo or Sku. parse reports a malformed entry by rethrowing its
 * JSONException unchecked. The constructor catches only that type, logs it and leaves the catalog
 * partly filled. toJson rebuilds the object from the lists, so entries changed after parsing are
 * written back.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class Catalog extends JsonModel {
    public JSONObject json;

    public List<CategoryInfo> categories;
    public List<Sku> skus;

    /**
     * On a JSONException, the lists hold the entries parsed before the bad one. If the failure
     * hits inside the category loop, skus stays null.
     */
    public Catalog(JSONObject json) {
        try {
            parse(json);
        } catch (Exception e) {
            // parse() passes JSONException on unchecked; only that one is handled here
            if (!(e instanceof JSONException)) {
                throw e;
            }
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    @Override
    public void parseArray(JSONArray arrays) {
    }

    @Override
    public void parse(JSONObject json) {
        try {
            this.json = json;
            // getJsonArray returns an empty array, never null, for a missing, null or non-array
            // key, so the loop then adds nothing.
            JSONArray jsonArray = getJsonArray(json, "category_list");
            categories = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    CategoryInfo category = new CategoryInfo();
                    // getJSONObject throws when an element is not an object, which ends parse
                    // through the catch below.
                    category.parse(jsonArray.getJSONObject(i));
                    categories.add(category);
                }
            }

            jsonArray = getJsonArray(json, "sku_list");
            skus = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Sku sku = new Sku();
                    sku.parse(jsonArray.getJSONObject(i));
                    skus.add(sku);
                }
            }
        } catch (JSONException e) {
            // The throw keyword only satisfies the compiler. rethrowUnchecked itself throws the
            // original JSONException and never returns.
            throw Catalog.<RuntimeException>rethrowUnchecked(e);
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray skuArray = null;
            if (skus != null) {
                skuArray = new JSONArray();
                for (Sku sku : skus) {
                    skuArray.put(sku.toJson());
                }
            }
            JSONArray categoryArray = null;
            if (categories != null) {
                categoryArray = new JSONArray();
                for (CategoryInfo category : categories) {
                    categoryArray.put(category.toJson());
                }
            }
            // org.json drops a key that is put with a null value, so a null list leaves its key
            // out rather than writing null.
            jsonObject.put("sku_list", skuArray);
            jsonObject.put("category_list", categoryArray);
            return jsonObject;
        } catch (JSONException e) {
            return this.json;
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at runtime, so
        // the checked exception escapes unchanged.
        throw (T) thrown;
    }
}
