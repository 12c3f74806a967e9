/*
 * Base for the JSON-backed models: each subclass fills its fields in parse and returns JSON from
 * toJson, using the lenient getters defined here. Every getter returns a default instead of
 * throwing: "" for strings, 0 for numbers and an empty array for arrays. This holds whether the
 * key is missing, is JSON null, or holds a value the library can't convert.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonModel {

    public JSONArray getJsonArray(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                if (!json.isNull(key))
                    return json.getJSONArray(key);
            } catch (JSONException e) {
                return new JSONArray();
            }
        }
        return new JSONArray();
    }

    public double getDouble(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getDouble(key);
            } catch (JSONException e) {
                return 0.0;
            }
        }
        return 0.0;
    }

    /**
     * A JSON null or a non-numeric string makes getInt throw, and that also ends as 0. A stored 0
     * therefore can't be told apart from an absent key.
     */
    public int getInt(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
                return 0;
            }
        }
        return 0;
    }

    public long getLong(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getLong(key);
            } catch (JSONException e) {
                return 0;
            }
        }
        return 0;
    }

    public String getString(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                if (!json.isNull(key))
                    return json.getString(key);
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    public abstract void parse(JSONObject json);

    public abstract void parseArray(JSONArray arrays);

    public abstract JSONObject toJson();

}
