/*
 * Orders Shop objects by their distance field, smallest first, using Float.compare. Any argument
 * that is not a Shop throws ClassCastException. The fragment passed to the constructor is ignored.
 */
package app.shop.search;

import androidx.annotation.NonNull;

import java.util.Comparator;

import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchMapFragment;

/**
 * Shopの距離比較
 */
public class ShopDistanceComparator implements Comparator {

    public ShopDistanceComparator(@NonNull ShopSearchMapFragment fragment) {

    }

    @Override
    public int compare(Object first, Object second) {
        return Float.compare(((Shop) first).distance, ((Shop) second).distance);
    }
}
