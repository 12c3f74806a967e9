/*
 * Holds one checklist entry: its text plus an optional link, iframe, section and support-info key.
 * parse fills it from a JSON object, toJson turns it back into JSON, and it travels between
 * Android components as a Parcelable. The checked flag is never read from or written to JSON. It
 * lives only in memory and in the parcel, so a value set at runtime survives a parcel round trip
 * but not toJson.
 */
package net.velnebex.passport.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckItem extends JsonModel implements Parcelable {
    public String    text;
    public String    linkText;
    public String    linkUrl;
    public String    iframeId;
    public String    sectionId;
    public String supportInfoKey;
    public boolean checked;

    public JSONObject json;

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel has no field
     * names and reordering either side shifts every value. checked comes back true for any nonzero
     * byte.
     */
    public CheckItem(Parcel in) {
        text = in.readString();
        linkText = in.readString();
        linkUrl = in.readString();
        iframeId = in.readString();
        sectionId = in.readString();
        supportInfoKey = in.readString();
        checked = in.readByte() != 0;
    }

    public static final Creator<CheckItem> CREATOR = new Creator<CheckItem>() {
        @Override
        public CheckItem createFromParcel(Parcel in) {
            return new CheckItem(in);
        }

        @Override
        public CheckItem[] newArray(int size) {
            return new CheckItem[size];
        }
    };

    @Override
    public void parse(JSONObject json) {
        // Keeps the source object so toJson has something to return if building a fresh one fails.
        this.json = json;
        text          = getString(json, "text");
        linkText      = getString(json, "linktext");
        linkUrl       = getString(json, "linkurl");
        iframeId      = getString(json, "iframeid");
        sectionId     = getString(json, "sectionid");
        supportInfoKey = getString(json, "supportinfokey");
    }

    @Override
    public void parseArray(JSONArray array) {

    }
    
    public CheckItem() {
        
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("text", text);
            json.put("linktext", linkText);
            json.put("linkurl", linkUrl);
            json.put("iframeid", iframeId);
            json.put("sectionid", sectionId);
            json.put("supportinfokey", supportInfoKey);
            
            return json;
        } catch (JSONException e) {
            // Falls back to the object given to parse, which is null if parse was never called on
            // this instance.
            return this.json;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(linkText);
        dest.writeString(linkUrl);
        dest.writeString(iframeId);
        dest.writeString(sectionId);
        dest.writeString(supportInfoKey);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
