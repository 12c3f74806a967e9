package app.veldavel.settlement;

import i.a.a.a.tracking.pay.SettlementView;

import net.velnebex.passport.android.view.fragment.veldaVel.SettlementSettingsFragment;

/**
 * Binds a settlement view to the settlement settings fragment by holding a reference to it. It
 * declares no methods of its own.
 */
public class SettlementSettingsCallback implements SettlementView {
    public final SettlementSettingsFragment fragment;

    public SettlementSettingsCallback(SettlementSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
