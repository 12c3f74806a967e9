/*
 * Models a category of GeneralItem entries, read from a JSON object's masterCategory string and
 * List array, and lets callers pick out specific items by code. parse builds a fresh item list
 * each time. The parcel carries the category, then the items in GeneralItem's own parcel format,
 * then the raw source JSON. Both lookup methods scan the whole list and return the last item whose
 * code matches, or null.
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

public class GeneralList extends JsonModel implements Parcelable{
    public String masterCategory;
    public List<GeneralItem> items;

    public JSONObject json;
    
    private GeneralList(Parcel in) {
        masterCategory = in.readString();
        // createTypedArrayList pairs with writeTypedList in writeToParcel: it reads the count and
        // then rebuilds each item through GeneralItem.CREATOR.
        items = in.createTypedArrayList(GeneralItem.CREATOR);
        
        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    public static final Creator<GeneralList> CREATOR = new Creator<GeneralList>() {
        @Override
        public GeneralList createFromParcel(Parcel in) {
            return new GeneralList(in);
        }

        @Override
        public GeneralList[] newArray(int size) {
            return new GeneralList[size];
        }
    };

    @Override
    public void parseArray(JSONArray array) {
        
    }

    @Override
    public void parse(JSONObject json) {
        try {
            this.json = json;
            masterCategory = getString(json, "masterCategory");
            
            // The list is replaced rather than appended to, so calling parse twice does not
            // duplicate items.
            items = new ArrayList<>();
            JSONArray array = getJsonArray(json, "List");
            for(int i = 0; i < array.length(); i++) {
                GeneralItem res = new GeneralItem();
                res.parse(array.getJSONObject(i));
                items.add(res);
            }
        } catch (JSONException e) {
            // Rethrows the JSONException without a throws clause on parse. The throw keyword in
            // front only tells the compiler that this branch ends, since sneakyThrow itself always
            // throws.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the original checked exception propagates unchanged.
        throw (T) thrown;
    }
    
    public GeneralItem getMujiPassportItem() {
        GeneralItem passportItem = null;
        if(items != null && items.size() > 0) {
            for (GeneralItem item : items) {
                // The loop has no break, so with codes a, match, match the third item is returned.
                if(item.code.equals("mujipassport")) {
                    passportItem = item;
                }
            }
        }
        return passportItem; 
    }

    /**
     * Same scan as getMujiPassportItem but for mujipassportpay. The last match wins, and the result is
     * null when none matches.
     */
    public GeneralItem getVeldaVelItem() {
        GeneralItem passportItem = null;
        if(items != null && items.size() > 0) {
            for (GeneralItem item : items) {
                if(item.code.equals("mujipassportpay")) {
                    passportItem = item;
                }
            }
        }
        return passportItem;
    }
    
    public GeneralList() {
        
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
        dest.writeString(masterCategory);
        dest.writeTypedList(items);
        
        dest.writeString(json.toString());
    }
}
