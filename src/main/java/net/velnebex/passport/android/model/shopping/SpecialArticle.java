/*
 * Holds one article entry read from a JSON object. parse keeps the whole object and copies three
 * string fields out of it, and toJson hands back that same object. As a Parcelable, writeToParcel
 * writes the JSON text and then the three strings, and the Parcel constructor reads them back in
 * exactly that order.
 */
package net.velnebex.passport.android.model.shopping;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialArticle extends JsonModel implements Parcelable {
    public static final Parcelable.Creator<SpecialArticle> CREATOR = new Parcelable.Creator() {
        @Override
        public SpecialArticle createFromParcel(Parcel in) {
            return new SpecialArticle(in);
        }

        @Override
        public SpecialArticle[] newArray(int size) {
            return new SpecialArticle[size];
        }
    };
    public String imageName;
    public String imageUrl;
    public String detailUrl;
    public JSONObject jsonData;

    public SpecialArticle(final Parcel in) {
        try {
            // If the JSON text fails to parse, jsonData stays null, but the three strings are
            // still read so the parcel position stays in step with writeToParcel.
            jsonData = new JSONObject(in.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        imageUrl = in.readString();
        imageName = in.readString();
        detailUrl = in.readString();
    }

    public SpecialArticle() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // The object is kept by reference, so toJson returns this instance rather than a rebuilt
        // one.
        jsonData = jsonObject;
        imageUrl = getString(jsonObject, "image_url");
        imageName = getString(jsonObject, "image_name");
        detailUrl = getString(jsonObject, "detail_url");
    }

    @Override
    public void parseArray(JSONArray jsonArray) {
    }

    @Override
    public JSONObject toJson() {
        return jsonData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order (JSON text, imageUrl, imageName, detailUrl) must match the read order in
        // the Parcel constructor, or fields come back swapped.
        dest.writeString(jsonData.toString());
        dest.writeString(imageUrl);
        dest.writeString(imageName);
        dest.writeString(detailUrl);
    }

}
