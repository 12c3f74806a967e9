/*
 * Models one named, coded entry with four option strings, parsed from the JSON keys Name, Code and
 * option1 to option4. toJson returns the stored source object, and the Parcelable form appends
 * that object after the fields. parseCheckItems reads option4 as a nested JSON document and turns
 * its checklist array into CheckItem instances. Equality and hashing use only code, so lists and
 * sets treat items with equal codes as the same.
 */
package net.velnebex.passport.android.model;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;


import app.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralItem extends JsonModel implements Parcelable{
    public String name;
    public String code;
    public String option1;
    public String option2;
    public String option3;
    public String option4;

    public JSONObject json;
    
    /**
     * Reads six strings, then the raw JSON, in the order writeToParcel writes them. If the JSON
     * fails to parse, json is left null.
     */
    private GeneralItem(Parcel in) {
        name = in.readString();
        code = in.readString();
        option1 = in.readString();
        option2 = in.readString();
        option3 = in.readString();
        option4 = in.readString();
        
        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    public static final Creator<GeneralItem> CREATOR = new Creator<GeneralItem>() {
        @Override
        public GeneralItem createFromParcel(Parcel in) {
            return new GeneralItem(in);
        }

        @Override
        public GeneralItem[] newArray(int size) {
            return new GeneralItem[size];
        }
    };

    @Override
    public void parse(JSONObject json) {
        this.json = json;
        name = getString(json, "Name");
        code = getString(json, "Code");
        option1 = getString(json, "option1");
        option2 = getString(json, "option2");
        option3 = getString(json, "option3");
        option4 = getString(json, "option4");
    }

    @Override
    public void parseArray(JSONArray array) {

    }
    
    // option4 holds a JSON object whose "checklist" array describes the check items
    public List<CheckItem> parseCheckItems() {
        try {
            List<CheckItem> list = new ArrayList<>();
            // option4 must hold a JSON object. If it does not parse, the JSONException is caught
            // below and the method returns null instead of a list.
            JSONArray array = getJsonArray(new JSONObject(option4), "checklist");
            // A null or empty checklist yields an empty list, so callers can tell an unparseable
            // option4 (null) from one with no entries (empty).
            if(array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // CheckItem.parse does not set checked, so every returned item starts
                    // unchecked.
                    CheckItem res = new CheckItem();
                    res.parse(array.getJSONObject(i));
                    list.add(res);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public GeneralItem() {
        
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name                   );
        dest.writeString(code                   );
        dest.writeString(option1                );
        dest.writeString(option2                );
        dest.writeString(option3                );
        dest.writeString(option4                );
        
        dest.writeString(json.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null || getClass() != obj.getClass()) return false;

        GeneralItem res = (GeneralItem)obj;
        return this.code.equals(res.code);
    }

    @Override
    public int hashCode() {
        return this.code.hashCode();
    }
}
