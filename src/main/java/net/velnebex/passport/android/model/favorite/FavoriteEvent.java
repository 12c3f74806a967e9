/*
 * Holds one favourite event (image, store, name, price, detail link and registration time), read
 * from a JSON object by parse and carried between Android components as a Parcelable. toJson
 * rebuilds an object from the seven fields using the same keys parse reads, so the two round-trip.
 * writeToParcel writes the seven strings and then json's text, and the private Parcel constructor
 * must read them back in that same sequence.
 */
package net.velnebex.passport.android.model.favorite;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;


import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * お気に入りイベント
 * 
 */
public class FavoriteEvent extends JsonModel implements Parcelable {

    /** JSONオブジェクト */
    public JSONObject json;
    /** イベントID */
    public String eventId;
    /** イベント画像 */
    public String eventImgUrl;
    /** 店舗名 */
    public String storeName;
    /** イベント名 */
    public String eventName;
    /** 価格 */
    public String price;
    /** イベント詳細URL */
    public String eventDetailUrl;
    /** お気に入り登録日時 */
    public String registYmdhms;

    /**
     * Reached only through CREATOR. It reads the seven strings in writeToParcel's order, then the
     * JSON text.
     */
    private FavoriteEvent(Parcel in) {
        eventId = in.readString();
        eventImgUrl = in.readString();
        storeName = in.readString();
        eventName = in.readString();
        price = in.readString();
        eventDetailUrl = in.readString();
        registYmdhms = in.readString();
        try {
            // If the text does not parse, json stays null and the seven fields read above are
            // kept.
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parse(JSONObject json) {
        // The source object is kept so toJson can return it if building a fresh one fails.
        this.json = json;
        eventId = getString(json, "event_id");
        eventImgUrl = getString(json, "event_img_url");
        storeName = getString(json, "store_name");
        eventName = getString(json, "event_name");
        price = getString(json, "price");
        eventDetailUrl = getString(json, "event_detail_url");
        registYmdhms = getString(json, "regist_ymdhms");
    }

    public FavoriteEvent() {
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
            // Each put with a null value removes that key in Android's JSONObject, so missing
            // fields are absent from the output rather than present as null.
            JSONObject json = new JSONObject();
            json.put("event_id", eventId);
            json.put("event_img_url", eventImgUrl);
            json.put("store_name", storeName);
            json.put("event_name", eventName);
            json.put("price", price);
            json.put("event_detail_url", eventDetailUrl);
            json.put("regist_ymdhms", registYmdhms);
            return json;
        } catch (JSONException e) {
            // Falls back to the object last passed to parse, which is null if parse was never
            // called.
            return this.json;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(eventImgUrl);
        dest.writeString(storeName);
        dest.writeString(eventName);
        dest.writeString(price);
        dest.writeString(eventDetailUrl);
        dest.writeString(registYmdhms);
        // json's text closes the layout and must be non-null here, because toString is called on
        // it.
        dest.writeString(json.toString());
    }

    /**
     * Used by Android to recreate instances and arrays from a parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<FavoriteEvent> CREATOR = new Parcelable.Creator<FavoriteEvent>() {
        public FavoriteEvent createFromParcel(Parcel in) {
            return new FavoriteEvent(in);
        }

        public FavoriteEvent[] newArray(int size) {
            return new FavoriteEvent[size];
        }
    };
}
