/*
 * Holds one spot near a shop: name, category, whole-number distance, image URL and detail URL.
 * NearByInfoAllList.parse creates one of these for each element of its info_list array and calls
 * parse on it. toJson writes the same five keys back out. The parcel layout is json's text first,
 * then the five fields in declaration order.
 */
package net.velnebex.passport.android.model.myshop;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;


import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店舗周辺スポット情報
 *
 */
public class NearbyInfoAll extends JsonModel implements Parcelable {

    /**
     * Object last given to parse. It is written first into the parcel and returned by toJson if
     * rebuilding fails.
     */
    public JSONObject json;
    /** スポット名 */
    public String siteName;
    /** スポットカテゴリー */
    public String siteCategory;
    /** 店舗からの距離 */
    public int siteDist;
    /** スポット画像URL */
    public String thumbnailImgUrl;
    /** スポット詳細URL */
    public String siteDetailUrl;

    /**
     * Reads json's text, then the five fields in the order writeToParcel wrote them. siteDist is
     * read as an int between strings, so the types must line up exactly.
     */
    public NearbyInfoAll(Parcel in) {
        try {
            // A parse failure leaves json null, but the read still consumed the string, so the
            // fields below stay aligned.
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        siteName = in.readString();
        siteCategory = in.readString();
        siteDist = in.readInt();
        thumbnailImgUrl = in.readString();
        siteDetailUrl = in.readString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parse(JSONObject json) {
        this.json = json;
        siteName = getString(json, "site_name");
        siteCategory = getString(json, "site_category");
        siteDist = getInt(json, "site_dist");
        thumbnailImgUrl = getString(json, "thumbnail_img_url");
        siteDetailUrl = getString(json, "site_detail_url");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseArray(JSONArray array) {
        // 空実装のまま返す。
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("site_name", siteName);
            json.put("site_category", siteCategory);
            // siteDist goes out as a JSON number, not as text, matching the getInt read in parse.
            json.put("site_dist", siteDist);
            json.put("thumbnail_img_url", thumbnailImgUrl);
            json.put("site_detail_url", siteDetailUrl);
            return json;
        } catch (JSONException e) {
            // Falls back to the object last passed to parse.
            return this.json;
        }
    }

    /**
     * コンストラクタ
     */
    public NearbyInfoAll() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Leads the layout, so json must be non-null when parcelling.
        dest.writeString(json.toString());
        dest.writeString(siteName);
        dest.writeString(siteCategory);
        dest.writeInt(siteDist);
        dest.writeString(thumbnailImgUrl);
        dest.writeString(siteDetailUrl);
    }

    public static final Parcelable.Creator<NearbyInfoAll> CREATOR = new Parcelable.Creator<NearbyInfoAll>() {
        public NearbyInfoAll createFromParcel(Parcel in) {
            return new NearbyInfoAll(in);
        }

        public NearbyInfoAll[] newArray(int size) {
            return new NearbyInfoAll[size];
        }
    };
}
