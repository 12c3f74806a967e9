/*
 * Carries a plain list of shop names between Android components as a Parcelable, with no JSON
 * handling.
 */
package net.velnebex.passport.android.model.myshop;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShopNearbyInfo implements Parcelable {
    /**
     * Starts as an empty list, so the no-argument constructor never leaves it null.
     */
    public List<String> shopNames = new ArrayList<>();

    public ShopNearbyInfo() {
    }

    /**
     * Replaces the initial list and fills it with the strings that writeStringList wrote, in the
     * same order.
     */
    public ShopNearbyInfo(Parcel in) {
        this.shopNames = new ArrayList<>();
        in.readStringList(this.shopNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.shopNames);
    }

    public static final Parcelable.Creator<ShopNearbyInfo> CREATOR = new Parcelable.Creator<ShopNearbyInfo>() {
        public ShopNearbyInfo createFromParcel(Parcel in) {
            return new ShopNearbyInfo(in);
        }

        public ShopNearbyInfo[] newArray(int size) {
            return new ShopNearbyInfo[size];
        }
    };
}
