/*
 * Holds one maintenance notice, a message and a detail URL, read from JSON together with its
 * source JSONObject. ShoppingPageInfo fills a list of these from maintenance_message_list. The
 * Parcel form is the JSON text followed by the two strings, read back in the same order.
 */
package net.velnebex.passport.android.model.shopping;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceMessage extends JsonModel implements Parcelable {

    public JSONObject json;
    /** メッセージ */
    public String message;
    /** 詳細URL */
    public String detailUrl;


    /**
     * コンストラクタ
     */
    public MaintenanceMessage() {
    }

    /**
     * コンストラクタ ※Parcelから復元する
     */
    public MaintenanceMessage(Parcel parcel) {

        // On a JSON parse failure json stays null after AppUtils.log(), and the two strings are
        // still read.
        try {
            json = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        message = parcel.readString();
        detailUrl = parcel.readString();
    }


    @Override
    public void parseArray(JSONArray array) {

    }

    @Override
    public void parse(JSONObject json) {
        // 受け取ったjson
        this.json = json;

        this.message = getString(json, "message");
        this.detailUrl = getString(json, "detail_url");
    }

    @Override
    public JSONObject toJson() {
        // Returns the stored object as is, so later changes to message or detailUrl don't show up
        // here.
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
        // メッセージ
        dest.writeString(message);
        // 詳細URL
        dest.writeString(detailUrl);
    }

    public static final Parcelable.Creator<MaintenanceMessage> CREATOR = new Parcelable.Creator<MaintenanceMessage>() {

        @Override
        public MaintenanceMessage createFromParcel(Parcel source) {
            return new MaintenanceMessage(source);
        }

        @Override
        public MaintenanceMessage[] newArray(int size) {
            return new MaintenanceMessage[size];
        }

    };


}
