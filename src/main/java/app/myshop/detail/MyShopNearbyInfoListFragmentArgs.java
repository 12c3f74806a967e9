/*
 * Holds the nearby-info list screen's navigation arguments in a raw map, with one ShopNearbyInfo
 * under "shop_nearby_info". Equality and hashing delegate to that object's own equals and
 * hashCode.
 */
package app.myshop.detail;

import java.util.HashMap;

import net.velnebex.passport.android.model.myshop.ShopNearbyInfo;

public class MyShopNearbyInfoListFragmentArgs {
    public final HashMap arguments = new HashMap();

    public ShopNearbyInfo getShopNearbyInfo() {
        // Anything stored under this key must be a ShopNearbyInfo, or the cast throws
        // ClassCastException.
        return (ShopNearbyInfo) this.arguments.get("shop_nearby_info");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || MyShopNearbyInfoListFragmentArgs.class != object.getClass()) {
            return false;
        }
        MyShopNearbyInfoListFragmentArgs that = (MyShopNearbyInfoListFragmentArgs) object;
        // A key mapped to null and a missing key are treated as different, so the two cases are
        // not equal.
        if (arguments.containsKey("shop_nearby_info") != that.arguments.containsKey("shop_nearby_info")) {
            return false;
        }
        if (getShopNearbyInfo() != null ? !getShopNearbyInfo().equals(that.getShopNearbyInfo()) : that.getShopNearbyInfo() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With no info object the result is 31 * 1 + 0 = 31. Otherwise it follows
        // ShopNearbyInfo.hashCode.
        result = 31 * result + (getShopNearbyInfo() != null ? getShopNearbyInfo().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MyShopNearbyInfoListFragmentArgs{"
                + "shopNearbyInfo=" + getShopNearbyInfo()
                + "}";
    }
}
