/*
 * Reads a stamp's mile count, index, image URL template and spoken description from JSON, and the
 * constructor runs parse at once. getImageUrl fills the URL's "{size}" placeholder according to
 * screen density.
 */
package app.model;

import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

public class Stamp extends JsonModel {
    public JSONObject json;

    public int mile;
    public int stampIndex;
    public String stampImageUrl;
    public String stampImgVoiceover;

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        mile = getInt(json, "mile");
        getString(json, "checkin_datetime");
        stampIndex = getInt(json, "stamp_index");
        stampImageUrl = getString(json, "stamp_img");
        stampImgVoiceover = getString(json, "stamp_img_voiceover");
    }

    public String getImageUrl(Resources resources) {
        if (stampImageUrl != null && !stampImageUrl.isEmpty()) {
            // A density below 2 picks "375" and anything else picks "500", so 1.5 gives "375" and
            // 3.0 gives "500". A URL without the placeholder comes back unchanged.
            return stampImageUrl.replace("{size}", (resources.getDisplayMetrics().density < 2 ? "375" : "500"));
        } else {
            // Empty or null URLs are logged and returned as they are.
            AppUtils.log();
            return stampImageUrl;
        }
    }

    public Stamp(JSONObject json) {
        parse(json);
    }

    @Override
    public void parseArray(JSONArray arrays) {
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
