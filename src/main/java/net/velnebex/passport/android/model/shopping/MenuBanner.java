/*
 * Holds one main-menu banner, a title, image URL and detail URL, read from JSON with its source
 * JSONObject kept. ShoppingPageInfo builds a list of these from menu_banner_list. writeToParcel
 * writes the JSON text and then the three strings, which the Parcel constructor reads back in that
 * order.
 */
package net.velnebex.passport.android.model.shopping;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuBanner extends JsonModel implements Parcelable {

    public JSONObject json;
    /** バナータイトル */
    public String title;
    /** IMAGE URL */
    public String imageUrl;
    /** バナー詳細URL */
    public String detailUrl;

    /**
     * コンストラクタ
     */
    public MenuBanner() {
    }

    /**
     * コンストラクタ ※Parcelから復元する
     */
    public MenuBanner(Parcel parcel) {

        // A JSON parse failure calls AppUtils.log() and leaves json null; the three strings are
        // still read.
        try {
            json = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        title = parcel.readString();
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


        this.title = getString(json, "title");
        this.imageUrl = getString(json, "image_url");
        this.detailUrl = getString(json, "detail_url");
    }

    @Override
    public JSONObject toJson() {
        // Returns the stored object, not one rebuilt from title, imageUrl and detailUrl.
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

        // バナータイトル
        dest.writeString(title);
        // IMAGE URL
        dest.writeString(imageUrl);
        // バナー詳細URL
        dest.writeString(detailUrl);
    }

    public static final Parcelable.Creator<MenuBanner> CREATOR = new Parcelable.Creator<MenuBanner>() {

        @Override
        public MenuBanner createFromParcel(Parcel source) {
            return new MenuBanner(source);
        }

        @Override
        public MenuBanner[] newArray(int size) {
            return new MenuBanner[size];
        }

    };


}
