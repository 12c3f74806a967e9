/*
 * Holds one counter from a JSON response: the count as its raw string, a list of id strings, and
 * the JSONObject they were read from. parse fills the fields and getCount turns the string into a
 * number. The Parcel constructor reads back what writeToParcel writes, in the same order: count,
 * ids, then the JSON text.
 */
package net.velnebex.passport.android.model.review;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.model.JsonModel;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewCount extends JsonModel implements Parcelable {

    public String count;
    public List<String> ids;
    public JSONObject json;

    /**
     * Reads in writeToParcel's order; if the JSON text can't be parsed, AppUtils.log() is called
     * and json stays null while count and ids keep their values.
     */
    public ReviewCount(Parcel parcel) {
        count = parcel.readString();
        ids = new ArrayList<String>();
        parcel.readStringList(ids);
        try {
            json = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    public ReviewCount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseArray(JSONArray jsonArray) {

    }

    /**
     * JsonModel's parse declares no exception; it rethrows parseJson's JSONException unchecked.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        try {
            parseJson(jsonObject);
        } catch (JSONException e) {
            throw ReviewCount.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Reads the counts; parse rethrows its JSONException. */
    private void parseJson(JSONObject jsonObject) throws JSONException {
        // json is stored before the fields are read, so it is set even if a later read throws.
        this.json = jsonObject;
        count = getString(jsonObject, "count");
        ids = new ArrayList<String>();
        // ids becomes an empty list, not null, when the key is missing or holds anything but an
        // array.
        if (jsonObject.has("ids") && jsonObject.get("ids") instanceof JSONArray) {
            JSONArray jsonArray = jsonObject.getJSONArray("ids");
            for (int i = 0; i < jsonArray.length(); i++) {
                ids.add(jsonArray.getString(i));
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original JSONException is thrown
        // unchanged; nothing is ever returned, and the return type only lets callers write throw.
        throw (T) thrown;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

    /**
     * Returns 0 for a null or empty count and for text Long.parseLong rejects: "12" gives 12,
     * while "abc" or "99999999999999999999" (past the long range) gives 0.
     */
    public long getCount() {
        if (TextUtils.isEmpty(count)) {
            return 0;
        }

        try {
            return Long.parseLong(count);
        } catch (Exception e) {
            return 0;
        }
    }

    public static final Creator<ReviewCount> CREATOR = new Creator<ReviewCount>() {
        @Override
        public ReviewCount createFromParcel(Parcel source) {
            return new ReviewCount(source);
        }

        @Override
        public ReviewCount[] newArray(int size) {
            return new ReviewCount[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(count);
        dest.writeStringList(ids);
        // json must be set by parse or the Parcel constructor before this runs, since toString is
        // called on it.
        dest.writeString(json.toString());
    }
}
