/*
 * Holds an app authentication record, a barcode number and a salt, read from JSON and passed
 * between Android components as a Parcel. An instance is built only from a JSONObject or a Parcel;
 * writeToParcel writes the JSON text first and then the two strings, and the Parcel constructor
 * reads them back in that order.
 */
package net.velnebex.passport.android.model.salt;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAuthInfo extends JsonModel implements Parcelable{
    public JSONObject json;

    /** バーコード番号 */
    public String barcodeNo;
    /** アプリ認証ソルト */
    public String appAuthSalt;


    /**
     * Delegates to parse, so json, barcodeNo and appAuthSalt are all set from the given object.
     */
    public AppAuthInfo(JSONObject jsonObject){
        parse(jsonObject);
    }

    /**
     * コンストラクタ ※Parcelから復元する
     */
    public AppAuthInfo(Parcel parcel) {
        // writeToParcelと同じ順序で読み込む
        try {
            json = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        barcodeNo = parcel.readString();
        appAuthSalt = parcel.readString();
    }



    @Override
    public void parseArray(JSONArray array) {

    }

    @Override
    public void parse(JSONObject json) {
        // 受け取ったjson
        this.json = json;

        this.barcodeNo = getString(json, "barcodeNo");
        this.appAuthSalt = getString(json, "app_auth_salt");
    }

    /**
     * Builds a new object from the two fields instead of returning the stored json; org.json drops
     * a key whose value is null, so an unset field is left out. The stored json is returned only
     * if put throws.
     */
    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("barcodeNo", barcodeNo);
            json.put("app_auth_salt", appAuthSalt);
            return json;
        } catch (JSONException e) {

        }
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

        // バーコード番号
        dest.writeString(barcodeNo);
        // アプリ認証ソルト
        dest.writeString(appAuthSalt);
    }

    public static final Creator<AppAuthInfo> CREATOR = new Creator<AppAuthInfo>() {

        @Override
        public AppAuthInfo createFromParcel(Parcel source) {
            return new AppAuthInfo(source);
        }

        @Override
        public AppAuthInfo[] newArray(int size) {
            return new AppAuthInfo[size];
        }

    };


}
