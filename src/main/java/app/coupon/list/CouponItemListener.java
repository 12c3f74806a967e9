package app.coupon.list;

/**
 * Marker type. The coupon adapters cast it to CouponFragment.CouponFragmentListener when the barcode
 * is tapped.
 */
public interface CouponItemListener {
}
