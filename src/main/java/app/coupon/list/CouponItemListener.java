package app.coupon.list;

/**
 * Marker type. CouponAdapter casts it to CouponFragment.ReloadListener when the barcode is tapped.
 */
public interface CouponItemListener {
}
