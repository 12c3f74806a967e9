/*
 * Builds a list of HistoryItem objects from the "page_history" array. The JSON constructor goes
 * through parseOrThrow so it can catch the JSONException that parse rethrows unchecked, logging it
 * instead of failing.
 */
package app.shop.catalog;

import app.util.AppUtils;
import app.model.JsonModel;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class PageHistory extends JsonModel {

    public List<HistoryItem> pageHistory;
    public JSONObject json;

    /**
     * On a parse error the object is still created, and pageHistory keeps the items parsed before
     * the bad element; for example, it holds two items if the third is not an object.
     */
    public PageHistory(JSONObject json)  	 {
        try {
            parseOrThrow(json);
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    public PageHistory() {};

    // parse() rethrows JSONException unchecked; declaring it here lets the constructor catch it
    private void parseOrThrow(JSONObject json) throws JSONException {
        parse(json);
    }

    @Override
    public void parseArray(JSONArray jsonArray) {
    }

    @Override
    public void parse(JSONObject json) {
        try {
            this.json = json;
            JSONArray history = getJsonArray(json,"page_history");
            pageHistory = new ArrayList<>();

            // A null or empty array leaves pageHistory as an empty list rather than null.
            if (history != null && history.length() > 0) {
                for (int i = 0; i < history.length(); i++) {
                    HistoryItem item = new HistoryItem();
                    JSONObject itemJson = history.getJSONObject(i);
                    item.parse(itemJson);

                    pageHistory.add(item);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public JSONObject toJson() {
        return this.json;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
