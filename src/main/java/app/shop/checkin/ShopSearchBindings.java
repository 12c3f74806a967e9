/*
 * Declares no methods, so implementing it adds no obligations.
 */
package app.shop.checkin;

public interface ShopSearchBindings
{
}
