/*
 * Row kinds for the coupon adapters, each with its own distinct int view type for RecyclerView.
 */
package app.coupon.list;

public enum CouponViewType {
    COUNT(0),
    NO_COUPON_MESSAGE(1),
    BARCODE(2),
    CARD(3);

    public int viewType;

    CouponViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
