/*
 * Models a favorited store read from JSON, where toJson returns the stored source object as it is
 * rather than rebuilding it from the fields.
 */
package net.velnebex.passport.android.model;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;


import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only shopCd and the raw JSON travel through the parcel. shopImageUrl, shopName and shopUrl are
 * set by parse and are read back from the JSON when restored from a parcel.
 */
public class FavoriteStore extends JsonModel implements Parcelable {
    public String shopCd;
    public String shopImageUrl;
    public String shopName;
    public String shopUrl;
    
    public JSONObject json;
    /**
     * Reads shopCd first, then the JSON string, matching writeToParcel. The other three fields are
     * recovered from the JSON by the same keys parse uses, and if the string fails to parse they
     * and json stay null.
     */
    private FavoriteStore(Parcel in) {
        shopCd = in.readString();
        try {
            json = new JSONObject(in.readString());
            shopImageUrl = getString(json, "shopImageUrl");
            shopName = getString(json, "shop_name");
            shopUrl = getString(json, "shop_url");
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    public static final Creator<FavoriteStore> CREATOR = new Creator<FavoriteStore>() {
        @Override
        public FavoriteStore createFromParcel(Parcel in) {
            return new FavoriteStore(in);
        }

        @Override
        public FavoriteStore[] newArray(int size) {
            return new FavoriteStore[size];
        }
    };

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        // shop_cd is read from JSON here, but on the parcel path shopCd comes from its own slot,
        // not from the JSON.
        shopCd          = getString(json, "shop_cd"); 
        shopImageUrl    = getString(json, "shopImageUrl"); 
        shopName        = getString(json, "shop_name"); 
        shopUrl         = getString(json, "shop_url"); 
    }

    @Override
    public void parseArray(JSONArray array) {
        
    }

    public FavoriteStore() {
        
    }

    @Override
    public JSONObject toJson() {
        // Edits to the public fields after parse do not show up here, because the stored object is
        // returned unchanged.
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shopCd);
        dest.writeString(json.toString());
    }
}
