/*
 * Holds one entry of a free-edit area from JSON: an image URL, an image name and a detail URL,
 * plus the JSONObject they came from. ShoppingPageInfo builds these from its free_editer_erea1 to
 * free_editer_erea3 arrays. writeToParcel writes the JSON text and then the three strings, and the
 * Parcel constructor reads them back in that same order.
 */
package net.velnebex.passport.android.model.shopping;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeEditerArea extends JsonModel implements Parcelable {

    public JSONObject json;
    /** IMAGE URL */
    public String imageUrl;
    /** IMAGE NAME */
    public String imageName;
    /** DETAIL URL */
    public String detailUrl;

    /**
     * コンストラクタ
     */
    public FreeEditerArea() {
    }

    /**
     * コンストラクタ ※Parcelから復元する
     */
    public FreeEditerArea(Parcel parcel) {

        // A JSON parse failure calls AppUtils.log() and leaves json null; reading then goes on
        // with the three strings.
        try {
            json = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        imageUrl = parcel.readString();
        imageName = parcel.readString();
        detailUrl = parcel.readString();
    }


    @Override
    public void parseArray(JSONArray array) {

    }

    @Override
    public void parse(JSONObject json) {
        // 受け取ったjson
        this.json = json;

        // IMAGE URL
        this.imageUrl = getString(json, "image_url");
        // IMAGE NAME
        this.imageName = getString(json, "image_name");
        // DETAIL URL
        this.detailUrl = getString(json, "detail_url");
    }

    @Override
    public JSONObject toJson() {
        // Returns the object given to parse or restored from the Parcel, not one rebuilt from the
        // fields.
        return this.json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // json must be set before this runs, since toString is called on it.
        dest.writeString(json.toString());

        // IMAGE URL
        dest.writeString(imageUrl);
        // IMAGE NAME
        dest.writeString(imageName);
        // DETAIL URL
        dest.writeString(detailUrl);

    }

    public static final Parcelable.Creator<FreeEditerArea> CREATOR = new Parcelable.Creator<FreeEditerArea>() {

        @Override
        public FreeEditerArea createFromParcel(Parcel source) {
            return new FreeEditerArea(source);
        }

        @Override
        public FreeEditerArea[] newArray(int size) {
            return new FreeEditerArea[size];
        }

    };


}
