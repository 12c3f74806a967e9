/*
 * Marker interface with no methods; PinEditController casts its implementor to
 * BasePinInputFragment.
 */
package app.account.support;

public interface PinInputListener {
}
