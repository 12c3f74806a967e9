/*
 * Holds a single product from a search result: image URL, material name, item name and item URL,
 * plus the JSONObject it was parsed from. ShoppingPageInfo creates one per element of
 * search_result_product_list. The Parcel layout is the JSON text followed by the four strings, and
 * the Parcel constructor reads them in that order.
 */
package net.velnebex.passport.android.model.shopping;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultProductList extends JsonModel implements Parcelable {

    public JSONObject json;
    /** IMAGE URL */
    public String imageUrl;
    /** 素材名 */
    public String materialName;
    /** 商品名 */
    public String itemName;
    /** 商品URL */
    public String itemUrl;

    /**
     * コンストラクタ
     */
    public SearchResultProductList() {
    }

    /**
     * コンストラクタ ※Parcelから復元する
     */
    public SearchResultProductList(Parcel parcel) {

        // A JSON parse failure calls AppUtils.log() and leaves json null; the four strings are
        // still read.
        try {
            json = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        imageUrl = parcel.readString();
        materialName = parcel.readString();
        itemName = parcel.readString();
        itemUrl = parcel.readString();
    }


    @Override
    public void parseArray(JSONArray array) {

    }

    @Override
    public void parse(JSONObject json) {
        // 受け取ったjson
        this.json = json;


        this.imageUrl = getString(json, "image_url");
        this.materialName = getString(json, "material_name");
        this.itemName = getString(json, "item_name");
        this.itemUrl = getString(json, "item_url");
    }

    @Override
    public JSONObject toJson() {
        // Always returns null; the parsed object is kept only in the json field, which
        // writeToParcel uses.
        return null;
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
        // 素材名
        dest.writeString(materialName);
        // 商品名
        dest.writeString(itemName);
        // 商品URL
        dest.writeString(itemUrl);
    }

    public static final Parcelable.Creator<SearchResultProductList> CREATOR = new Parcelable.Creator<SearchResultProductList>() {

        @Override
        public SearchResultProductList createFromParcel(Parcel source) {
            return new SearchResultProductList(source);
        }

        @Override
        public SearchResultProductList[] newArray(int size) {
            return new SearchResultProductList[size];
        }

    };


}
