/*
 * Empty type for CheckInAdapter's callbacks field, which CheckInClickListener casts to
 * CheckInResultCallback.
 */
package app.shop.checkin;

public interface ShopSearchCallbacks
{
}
