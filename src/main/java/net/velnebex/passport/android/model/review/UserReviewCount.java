/*
 * Models a user's profile summary from JSON: a few string fields, up to five nested ReviewCount
 * objects (review, helpful, follow_to, follow_from, clip) and the source JSONObject. parse hands
 * each nested object to ReviewCount.parse, so a JSONException from either level comes out of this
 * parse unchecked. writeToParcel and the Parcel constructor must keep the same order: four
 * strings, the five counts, the two follow strings, then the JSON text last.
 */
package net.velnebex.passport.android.model.review;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReviewCount extends JsonModel implements Parcelable {
    public JSONObject json;
    public String nickname;
    public String iconUrl;
    public String officialUserStatus;
    public String customerStatus;
    public ReviewCount review;
    public ReviewCount helpful;
    public ReviewCount followTo;
    public ReviewCount followFrom;
    public ReviewCount clip;
    public String isEntryFollow;
    public String isEntryFollowId;

    /**
     * Each nested count is read with ReviewCount's class loader so the Parcel can rebuild that
     * class; a count written as null comes back as null.
     */
    public UserReviewCount(Parcel parcel) {
        nickname = parcel.readString();
        iconUrl = parcel.readString();
        officialUserStatus = parcel.readString();
        customerStatus = parcel.readString();
        review = parcel.readParcelable(ReviewCount.class.getClassLoader());
        helpful = parcel.readParcelable(ReviewCount.class.getClassLoader());
        followTo = parcel.readParcelable(ReviewCount.class.getClassLoader());
        followFrom = parcel.readParcelable(ReviewCount.class.getClassLoader());
        clip = parcel.readParcelable(ReviewCount.class.getClassLoader());
        isEntryFollow = parcel.readString();
        isEntryFollowId = parcel.readString();
        // The JSON text is the last value written, so it is read last; a parse failure calls
        // AppUtils.log() and leaves json null.
        try {
            json = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    public UserReviewCount() {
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
            throw UserReviewCount.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Reads the counts; parse rethrows its JSONException. */
    private void parseJson(JSONObject jsonObject) throws JSONException {
        json = jsonObject;
        nickname = getString(jsonObject, "nickname");
        iconUrl = getString(jsonObject, "icon_url");
        officialUserStatus = getString(jsonObject, "official_user_status");
        customerStatus = getString(jsonObject, "customer_status");
        // A nested count is built only when its key holds a JSON object; otherwise the field keeps
        // its previous value, which is null on a new instance.
        if (jsonObject.has("review") && jsonObject.get("review") instanceof JSONObject) {
            JSONObject obj = jsonObject.getJSONObject("review");
            review = new ReviewCount();
            // ReviewCount.parse throws its JSONException unchecked; it passes through parseJson
            // and is caught and rethrown again by this class's parse.
            review.parse(obj);
        }
        if (jsonObject.has("helpful") && jsonObject.get("helpful") instanceof JSONObject) {
            JSONObject obj = jsonObject.getJSONObject("helpful");
            helpful = new ReviewCount();
            helpful.parse(obj);
        }
        if (jsonObject.has("follow_to") && jsonObject.get("follow_to") instanceof JSONObject) {
            JSONObject obj = jsonObject.getJSONObject("follow_to");
            followTo = new ReviewCount();
            followTo.parse(obj);
        }
        if (jsonObject.has("follow_from") && jsonObject.get("follow_from") instanceof JSONObject) {
            JSONObject obj = jsonObject.getJSONObject("follow_from");
            followFrom = new ReviewCount();
            followFrom.parse(obj);
        }
        if (jsonObject.has("clip") && jsonObject.get("clip") instanceof JSONObject) {
            JSONObject obj = jsonObject.getJSONObject("clip");
            clip = new ReviewCount();
            clip.parse(obj);
        }
        isEntryFollow = getString(jsonObject, "is_entry_follow");
        isEntryFollowId = getString(jsonObject, "is_entry_follow_id");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

    public static final Creator<UserReviewCount> CREATOR = new Creator<UserReviewCount>() {
        @Override
        public UserReviewCount createFromParcel(Parcel source) {
            return new UserReviewCount(source);
        }

        @Override
        public UserReviewCount[] newArray(int size) {
            return new UserReviewCount[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(iconUrl);
        dest.writeString(officialUserStatus);
        dest.writeString(customerStatus);
        // writeParcelable accepts null, so an absent count is written as null and read back as
        // null by the Parcel constructor.
        dest.writeParcelable(review, flags);
        dest.writeParcelable(helpful, flags);
        dest.writeParcelable(followTo, flags);
        dest.writeParcelable(followFrom, flags);
        dest.writeParcelable(clip, flags);
        dest.writeString(isEntryFollow);
        dest.writeString(isEntryFollowId);
        // json must already be set, since toString is called on it; it goes last to match the
        // Parcel constructor.
        dest.writeString(json.toString());
    }
}
