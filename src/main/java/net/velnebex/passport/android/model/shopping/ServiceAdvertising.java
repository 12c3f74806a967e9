/*
 * Holds one service advertisement, an image URL and a detail URL, read from JSON with the source
 * JSONObject kept. ShoppingPageInfo fills a list of these from service_advertising. writeToParcel
 * writes the JSON text then the two strings, matching the read order of the Parcel constructor.
 */
package net.velnebex.passport.android.model.shopping;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAdvertising extends JsonModel implements Parcelable {

    public JSONObject json;
    /** IMAGE URL */
    public String imageUrl;
    /** 詳細URL */
    public String detailUrl;

    /**
     * コンストラクタ
     */
    public ServiceAdvertising() {
    }

    /**
     * コンストラクタ ※Parcelから復元する
     */
    public ServiceAdvertising(Parcel parcel) {

        // A JSON parse failure calls AppUtils.log() and leaves json null; both strings are still
        // read.
        try {
            json = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        imageUrl = parcel.readString();
        detailUrl = parcel.readString();
    }


    @Override
    public void parseArray(JSONArray array) {

    }

    @Override
    public void parse(JSONObject json) {
        // 受け取ったjson
        this.json = json;

        this.imageUrl = getString(json, "image_url");
        this.detailUrl = getString(json, "detail_url");

    }

    @Override
    public JSONObject toJson() {
        // Returns the stored object, not one rebuilt from the fields.
        return this.json;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // json must be set before the preceding call, since toString is called on it.
        dest.writeString(json.toString());

        dest.writeString(imageUrl);
        dest.writeString(detailUrl);
    }

    public static final Parcelable.Creator<ServiceAdvertising> CREATOR = new Parcelable.Creator<ServiceAdvertising>() {

        @Override
        public ServiceAdvertising createFromParcel(Parcel source) {
            return new ServiceAdvertising(source);
        }

        @Override
        public ServiceAdvertising[] newArray(int size) {
            return new ServiceAdvertising[size];
        }

    };


}
