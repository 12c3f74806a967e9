/*
 * Keeps a profile JSON object and copies only its "mid" value into lineMid, with "" when it is
 * absent. toJson hands back the stored object itself.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineProfile2 extends JsonModel {

    public JSONObject json;

    public String lineMid;

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        getString(json, "displayName");
        lineMid = getString(json, "mid");
        getString(json, "pictureUrl");
        getString(json, "statusMessage");
    }

    @Override
    public void parseArray(JSONArray arrays) {

    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
