/*
 * Models one favorited product. It is parsed from JSON, rebuilt into JSON by toJson, and passed
 * between Android components as a Parcelable. Every boolean is stored as an integer flag both in
 * JSON and in the parcel, with 1 meaning true and anything else false. The parcel also carries the
 * raw JSON object from the last parse as a trailing string, so a restored instance keeps the
 * source object that toJson falls back to.
 */
package net.velnebex.passport.android.model;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;


import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteProduct extends JsonModel implements Parcelable {
    public String jan;
    public String itemName;
    public String size;
    public String color;
    public String shopCd;
    public String delFlag;
    public boolean webFlag;
    public long price;
    public String itemImgUrl;
    public String materialName;
    public String skuName;
    public String addDate;
    public boolean noExistItemSummary;
    public boolean noNetHandling;
    public boolean noInventory;
    public boolean addCartButtonFlag;
    public boolean orderItemFlag;
    
    public JSONObject json;
    /**
     * Private, so instances come either from the public no-arg constructor plus parse or from
     * CREATOR. Reads follow the order and types of writeToParcel, and each boolean was written as
     * an int, so readInt() == 1 restores it.
     */
    private FavoriteProduct(Parcel in) {
        jan                   = in.readString();
        itemName              = in.readString();
        size                  = in.readString();
        color                 = in.readString();
        shopCd                = in.readString();
        delFlag               = in.readString();
        webFlag               = in.readInt() == 1;
        price                 = in.readLong();
        itemImgUrl              = in.readString();
        materialName          = in.readString();
        skuName               = in.readString();
        addDate               = in.readString();
        noExistItemSummary    = in.readInt() == 1;
        noNetHandling         = in.readInt() == 1;
        noInventory           = in.readInt() == 1;
        addCartButtonFlag     = in.readInt() == 1;
        orderItemFlag         = in.readInt() == 1;
        
        // The raw JSON is the last string in the parcel. If it cannot be parsed, AppUtils.log is
        // called and the exception is dropped, leaving json null while the typed fields are
        // already restored.
        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    public static final Creator<FavoriteProduct> CREATOR = new Creator<FavoriteProduct>() {
        @Override
        public FavoriteProduct createFromParcel(Parcel in) {
            return new FavoriteProduct(in);
        }

        @Override
        public FavoriteProduct[] newArray(int size) {
            return new FavoriteProduct[size];
        }
    };

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        jan                 = getString(json, "jan");
        itemName            = getString(json, "item_name");
        size                = getString(json, "size");
        color               = getString(json, "color");
        shopCd              = getString(json, "shop_cd");
        delFlag             = getString(json, "del_flag");
        // A flag is true only when the value is exactly 1; for example, web_flag 2 or 0 both give
        // false.
        webFlag             = getInt(json, "web_flag") == 1;
        price               = getLong(json, "price");
        itemImgUrl          = getString(json, "item_img_url");
        materialName        = getString(json, "material_name");
        skuName             = getString(json, "sku_name");
        addDate             = getString(json, "add_date");
        // These five flags use camelCase keys, unlike the snake_case keys above, and toJson writes
        // the same names back.
        noExistItemSummary  = getInt(json, "noExistItemSummary") == 1;
        noNetHandling       = getInt(json, "noNetHandling") == 1;
        noInventory         = getInt(json, "noInventory") == 1;
        addCartButtonFlag   = getInt(json, "addCartButtonFlag") == 1;
        orderItemFlag       = getInt(json, "orderItemFlag") == 1;
    }

    @Override
    public void parseArray(JSONArray array) {
        
    }

    public FavoriteProduct() {
        
    }

    @Override
    public JSONObject toJson() {
        try {
            // Builds a new object rather than returning json, so field edits made after parse
            // appear in the output. Booleans go out as 1 or 0 to match what parse expects.
            JSONObject obj = new JSONObject();
            obj.put("jan",                 jan);
            obj.put("item_name",           itemName);
            obj.put("size",                size);
            obj.put("color",               color);
            obj.put("shop_cd",             shopCd);
            obj.put("del_flag",            delFlag);
            obj.put("web_flag",            webFlag ? 1 : 0);
            obj.put("price",               price);
            obj.put("item_img_url",        itemImgUrl);
            obj.put("material_name",       materialName);
            obj.put("sku_name",            skuName);
            obj.put("add_date",            addDate);
            obj.put("noExistItemSummary",  noExistItemSummary ? 1 : 0);
            obj.put("noNetHandling",       noNetHandling ? 1 : 0);
            obj.put("noInventory",         noInventory ? 1 : 0);
            obj.put("addCartButtonFlag",   addCartButtonFlag ? 1 : 0);
            obj.put("orderItemFlag",       orderItemFlag ? 1 : 0);
            return obj;
        } catch (JSONException e) {
            // Falls back to the object from the last parse, or null if there was none.
            return json;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jan);
        dest.writeString(itemName);
        dest.writeString(size);
        dest.writeString(color);
        dest.writeString(shopCd);
        dest.writeString(delFlag);
        dest.writeInt(webFlag ? 1 : 0);
        dest.writeLong(price);
        dest.writeString(itemImgUrl);
        dest.writeString(materialName);
        dest.writeString(skuName);
        dest.writeString(addDate);
        dest.writeInt(noExistItemSummary ? 1 : 0);
        dest.writeInt(noNetHandling ? 1 : 0);
        dest.writeInt(noInventory ? 1 : 0);
        dest.writeInt(addCartButtonFlag ? 1 : 0);
        dest.writeInt(orderItemFlag ? 1 : 0);
        // Appended after all the typed fields because the private constructor reads it last.
        dest.writeString(json.toString());
    }
}
