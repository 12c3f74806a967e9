/*
 * Holds one shop record. It is filled either by parse from a JSON object or by the Parcel
 * constructor, and it is carried between Android components through writeToParcel and CREATOR.
 * parse keeps the source object in json, and toJson hands that object back unchanged, so later
 * edits to the fields do not show up in toJson. writeToParcel writes json's text first and then
 * the fields in a fixed order. The Parcel constructor must read them back in exactly that order
 * and with the same types.
 */
package net.velnebex.passport.android.model;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;


import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店舗情報
 * 
 */
public class Shop extends JsonModel implements Parcelable {

    /**
     * Raw object given to parse or rebuilt from the parcel. toJson returns this same instance, and
     * writeToParcel serialises it first, so it has to be set before parcelling.
     */
    public JSONObject json;

    /** 店コード */
    public String shopCode;

    /** 店名 */
    public String shopName;

    public String label;

    /** 店住所・郵便番号 */
    public String zipCode;

    /** 店住所・都道府県市区町村住所 */
    public String address;

    /** 店住所・都道府県 */
    public String prefName;

    /** 店住所・市区町村 */
    public String cityName;

    /** 緯度 */
    public double latitude;

    /** 経度 */
    public double longitude;

    /** アクセス */
    public String access;

    /** 電話番号・店tel */
    public String tel1;

    /** 電話番号・店tel2 */
    public String tel2;

    /** 店営業時間・営業時間用テキスト1 */
    public String businessHours1;

    /** 店営業時間・営業時間用テキスト2 */
    public String businessHours2;

    /** 店営業時間・営業時間用テキスト3 */
    public String businessHours3;

    /** 検索キーワード */
    public String searchKeyword;

    /** 店舗区分 */
    public String shopCategory;

    /** ラインアップ */
    public String lineup;

    /** サービス */
    public String service;

    /** 店舗閉店日 */
    public String closedDate;

    /** 更新日時 */
    public long updated;

    /** 削除フラグ */
    public boolean deleted;

    /** お気に入り済みフラグ */
    public String favorite;

    /** URL */
    public String shopUrl;

    /** 外部連携自動フォロー対象フラグ */
    public boolean autoFollowFlag;


    /** 距離 */
    public float distance;

    /**
     * Whole-number distance read from the "dist" key and carried through the parcel. The float
     * distance field above is not touched by parse or by the parcel code.
     */
    public int dist;

    /**
     * Read from the "country_cd" key and written last into the parcel.
     */
    public String countryCode;

    public String note;

    /**
     * Rebuilds a shop from a parcel produced by writeToParcel. Each read must mirror the write
     * order: swapping tel1 and tel2 here would give each field the other's value, and a type
     * mismatch would shift every later read.
     */
    public Shop(Parcel in) {
        try {
            // readString consumes the JSON text even when parsing fails, so the field reads below
            // stay aligned. On failure json stays null and only the log call records it.
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
        shopCode = in.readString();
        shopName = in.readString();
        zipCode = in.readString();
        address = in.readString();
        prefName = in.readString();
        cityName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        access = in.readString();
        tel1 = in.readString();
        tel2 = in.readString();
        businessHours1 = in.readString();
        businessHours2 = in.readString();
        businessHours3 = in.readString();
        searchKeyword = in.readString();
        shopCategory = in.readString();
        lineup = in.readString();
        service = in.readString();
        closedDate = in.readString();
        updated = in.readLong();
        // Booleans travel as single bytes, and any non-zero byte reads as true, matching the 1 or
        // 0 that writeToParcel writes.
        deleted = in.readByte() != 0;
        favorite = in.readString();
        shopUrl = in.readString();
        autoFollowFlag = in.readByte() != 0;
        dist = in.readInt();
        countryCode = in.readString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parse(JSONObject json) {
        // Stores the source object for toJson, then copies each key into its field through
        // JsonModel's typed getters.
        this.json = json;
        shopCode = getString(json, "shop_cd");
        shopName = getString(json, "shop_name");
        zipCode = getString(json, "zip_code");
        address = getString(json, "address");
        prefName = getString(json, "pref_name");
        cityName = getString(json, "city_name");
        latitude = getDouble(json, "latitude");
        longitude = getDouble(json, "longitude");
        access = getString(json, "access");
        tel1 = getString(json, "tel1");
        tel2 = getString(json, "tel2");
        businessHours1 = getString(json, "bussiness_hours1");
        businessHours2 = getString(json, "bussiness_hours2");
        businessHours3 = getString(json, "bussiness_hours3");
        searchKeyword = getString(json, "search_keyword");
        shopCategory = getString(json, "shop_category");
        lineup = getString(json, "lineup");
        service = getString(json, "service");
        closedDate = getString(json, "closed_data");
        String timestamp = getString(json, "updated");
        // Only a non-empty timestamp is parsed, so an empty value leaves updated at its previous
        // value (0 for a new instance). Long.parseLong accepts only a decimal long: "1700000000"
        // gives 1700000000L, and other text throws NumberFormatException.
        if (!timestamp.isEmpty()){
            updated = Long.parseLong(timestamp);
        }
        // Only exactly 1 counts as deleted; 0, 2 or -1 all give false. auto_follow_flag below
        // follows the same rule.
        deleted = 1 == getInt(json, "deleted");
        shopUrl = getString(json, "shop_url");
        favorite = getString(json, "favorite");
        autoFollowFlag = 1 == getInt(json, "auto_follow_flag");
        dist = getInt(json, "dist");
        countryCode = getString(json, "country_cd");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseArray(JSONArray array) {
        // このモデルは配列解析に対応しません。
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject toJson() {
        // Returns the stored object rather than rebuilding it from the fields. It is null until
        // parse or the Parcel constructor has set it.
        return json;
    }

    public Shop() {

    }

    /**
     * Builds a new Maps LatLng on each call. LatLng clamps latitude to -90..90 and wraps longitude
     * into -180..180, so stored values outside those ranges come back adjusted.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here defines the parcel layout that the Parcel constructor reads back;
        // json goes first, serialised as text.
        parcel.writeString(json.toString());
        parcel.writeString(shopCode);
        parcel.writeString(shopName);
        parcel.writeString(zipCode);
        parcel.writeString(address);
        parcel.writeString(prefName);
        parcel.writeString(cityName);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(access);
        parcel.writeString(tel1);
        parcel.writeString(tel2);
        parcel.writeString(businessHours1);
        parcel.writeString(businessHours2);
        parcel.writeString(businessHours3);
        parcel.writeString(searchKeyword);
        parcel.writeString(shopCategory);
        parcel.writeString(lineup);
        parcel.writeString(service);
        parcel.writeString(closedDate);
        parcel.writeLong(updated);
        parcel.writeByte((byte) (deleted ? 1 : 0));
        parcel.writeString(favorite);
        parcel.writeString(shopUrl);
        parcel.writeByte((byte) (autoFollowFlag ? 1 : 0));
        parcel.writeInt(dist);
        parcel.writeString(countryCode);
    }

    /**
     * Android uses this creator to rebuild Shop instances and arrays when unparcelling; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };

}
