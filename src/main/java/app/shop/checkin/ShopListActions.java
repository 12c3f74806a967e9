/*
 * Empty type for CheckInAdapter's listener field, which CheckInClickListener casts to
 * CheckInEventTracker.
 */
package app.shop.checkin;

public interface ShopListActions
{
}
