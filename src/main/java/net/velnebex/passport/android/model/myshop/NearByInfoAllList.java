/*
 * Holds one favourite shop's name, link and list of nearby spot entries, each a NearbyInfoAll.
 * parse walks the info_list array and hands each element to NearbyInfoAll.parse. toJson reverses
 * this by nesting each element's own toJson output under the same key. For parcelling, json's
 * text, the two strings and then the list are written in order, and the Parcel constructor
 * rebuilds the entries through NearbyInfoAll's CREATOR.
 */
package net.velnebex.passport.android.model.myshop;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;


import app.model.JsonModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SpotInfomation
 * 
 */
public class NearByInfoAllList extends JsonModel implements Serializable, Parcelable {

    /**
     * Object last given to parse. It is kept as toJson's fallback and written first into the
     * parcel.
     */
    public JSONObject json;
    /** お気に入り店舗名 */
    public String shopName;
    /** お気に入り店舗リンク用URL */
    public String linkUrl;
    /** お気に入り店舗周辺情報 */
    public List<NearbyInfoAll> infoList;

    /**
     * Reads in writeToParcel's order. readList needs NearbyInfoAll's class loader to locate its
     * CREATOR for each element.
     */
    public NearByInfoAllList(Parcel in) {
        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        shopName = in.readString();
        linkUrl = in.readString();
        infoList = new ArrayList<NearbyInfoAll>();
        in.readList(infoList, NearbyInfoAll.class.getClassLoader());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SneakyThrows
    public void parse(JSONObject json) {
        // @SneakyThrows lets the checked JSONException from getJSONObject escape without a throws
        // clause. An element that is not an object therefore stops parsing partway, leaving only
        // the earlier entries in infoList.
        this.json = json;
        shopName = getString(json, "shop_name");
        linkUrl = getString(json, "link_url");
        JSONArray info_list = getJsonArray(json, "info_list");
        // The list is always replaced, so a missing or empty info_list yields an empty list rather
        // than null. For example, an array of two objects gives two entries in array order.
        infoList = new ArrayList<NearbyInfoAll>();
        if (null != info_list && info_list.length() > 0) {
            for (int i = 0; i < info_list.length(); i++) {
                NearbyInfoAll info = new NearbyInfoAll();
                info.parse(info_list.getJSONObject(i));
                infoList.add(info);
            }
        }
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
            json.put("shop_name", shopName);
            json.put("link_url", linkUrl);
            JSONArray infoArray = new JSONArray();
            // A null infoList still produces an empty info_list array in the output.
            if (null != infoList) {
                for (NearbyInfoAll info : infoList) {
                    infoArray.put(info.toJson());
                }
            }
            json.put("info_list", infoArray);
            return json;
        } catch (JSONException e) {
            // Returns the object last passed to parse if any put fails.
            return this.json;
        }
    }

    /**
     * コンストラクタ
     */
    public NearByInfoAllList() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // json must be set before parcelling, since its text leads the layout.
        dest.writeString(json.toString());
        dest.writeString(shopName);
        dest.writeString(linkUrl);
        // writeList stores each NearbyInfoAll through its own writeToParcel, so each element's
        // layout must match its Parcel constructor.
        dest.writeList(infoList);
    }

    public static final Parcelable.Creator<NearByInfoAllList> CREATOR = new Parcelable.Creator<NearByInfoAllList>() {
        public NearByInfoAllList createFromParcel(Parcel in) {
            return new NearByInfoAllList(in);
        }

        public NearByInfoAllList[] newArray(int size) {
            return new NearByInfoAllList[size];
        }
    };
}
