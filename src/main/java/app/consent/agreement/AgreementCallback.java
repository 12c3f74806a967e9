/*
 * Marker type for the adapter's callback, which handleItemClick casts to
 * AgreementActivity.AdapterCallback.
 */
package app.consent.agreement;

public interface AgreementCallback {

}
