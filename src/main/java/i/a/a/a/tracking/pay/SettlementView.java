package i.a.a.a.tracking.pay;

/**
 * {@link SettlementSettingsFragment}のView
 */

public interface SettlementView {

}
