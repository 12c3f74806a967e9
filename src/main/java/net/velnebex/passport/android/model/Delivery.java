/*
 * Represents one item line keyed by its jan code. parse builds it from snake_case JSON, toJson
 * rebuilds the same keys, and it is passed between Android components as a Parcelable. Equality
 * and hashing both use only jan, so two instances with the same jan but a different qty or price
 * count as one in a HashSet or as the same key in a map. The checked flag is kept out of JSON and
 * travels only through the parcel.
 */
package net.velnebex.passport.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Delivery extends JsonModel implements Parcelable {
    public String jan;
    public String itemName;
    public String itemImgUrl;
    public String size;
    public String color;
    public long   price;
    public String shopCd;
    public String delFlag;
    public int    qty;
    public int    sequenceNo;
    public String addDate;
    public String materialName;
    
    /**
     * Selection state kept only in memory and the parcel. parse leaves it untouched and toJson
     * omits it, so it is false right after parsing.
     */
    public boolean checked;
    
    public JSONObject json;
    public Delivery() {
        
    }

    /**
     * Field order and types must mirror writeToParcel exactly, including the long price and the
     * two ints. A mismatch in type or order misreads every later field.
     */
    public Delivery(Parcel in) {
        jan          = in.readString();
        itemName     = in.readString();
        itemImgUrl     = in.readString();
        size         = in.readString();
        color        = in.readString();
        price        = in.readLong();
        shopCd       = in.readString();
        delFlag      = in.readString();
        qty          = in.readInt();
        sequenceNo   = in.readInt();
        addDate      = in.readString();
        materialName = in.readString();
        checked      = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jan);
        dest.writeString(itemName);
        dest.writeString(itemImgUrl);
        dest.writeString(size);
        dest.writeString(color);
        dest.writeLong(price);
        dest.writeString(shopCd);
        dest.writeString(delFlag);
        dest.writeInt(qty);
        dest.writeInt(sequenceNo);
        dest.writeString(addDate);
        dest.writeString(materialName);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public void parse(JSONObject json) {
        // The raw object is kept so toJson can return it if building a new one throws.
        this.json = json;
        jan = getString(json, "jan");
        itemName = getString(json, "item_name");
        itemImgUrl = getString(json, "item_img_url");
        size = getString(json, "size");
        color = getString(json, "color");
        price = getLong(json, "price");
        shopCd = getString(json, "shop_cd");
        delFlag = getString(json, "del_flag");
        qty = getInt(json, "qty");
        sequenceNo = getInt(json, "sequence_no");
        addDate = getString(json, "add_date");
        materialName = getString(json, "material_name");
    }

    @Override
    public boolean equals(Object obj) {
        // Only jan is compared, and instanceof also admits subclasses of Delivery.
        if(obj != null && (obj instanceof Delivery)) {
            return ((Delivery)obj).jan.equals(jan);
        }
        return false;
    }
    @Override
    public int hashCode() {
        // Derived from jan alone so it agrees with equals.
        return this.jan.hashCode();
    }

    @Override
    public void parseArray(JSONArray array) {
        
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("jan", jan);
            json.put("item_name", itemName);
            json.put("item_img_url", itemImgUrl);
            json.put("size", size);
            json.put("color", color);
            json.put("price", price);
            json.put("shop_cd", shopCd);
            json.put("del_flag", delFlag);
            json.put("qty", qty);
            json.put("sequence_no", sequenceNo);
            json.put("add_date", addDate);
            json.put("material_name", materialName);
            return json;
        } catch (JSONException e) {
            // Returns the object last given to parse, or null if parse never ran.
            return this.json;
        }
    }

    public static final Creator<Delivery> CREATOR = new Creator<Delivery>() {
        @Override
        public Delivery createFromParcel(Parcel in) {

            return new Delivery(in);
        }

        @Override
        public Delivery[] newArray(int size) {
            return new Delivery[size];
        }
    };
}
