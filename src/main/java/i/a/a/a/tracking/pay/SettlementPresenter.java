/*
 * Turns the payment-restriction API response into updates on the settlement settings fragment. The
 * callback parses the response into a PaymentRestriction; when both the auth method and payment
 * method are present it records in preferences that payment is configured and applies the
 * restriction, otherwise it shows the screen for whichever setting is missing. Every path,
 * including error codes and failures, first hides the progress indicator and re-enables input
 * before its own handling.
 */
package i.a.a.a.tracking.pay;

import app.util.AppUtils;
import app.api.request.ResponseCallback;
import app.payment.result.PaymentRestriction;
import app.prefs.PrefsHelper;
import app.util.ResourceHelper;
import app.veldavel.settlement.SettlementSettingsCallback;


import net.velnebex.passport.android.view.fragment.veldaVel.AuthenticationSettingAppealFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.SettlementSettingsFragment;

import org.json.JSONObject;

/**
 * {@link SettlementSettingsFragment}のPresenter
 */

public class SettlementPresenter {

    /**
     * Every handler casts view to SettlementSettingsCallback, so the presenter must be built with that
     * type.
     */
    public ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject object) {
            AppUtils.log();
            PaymentRestriction restriction = new PaymentRestriction(object);
            if (restriction.authMethod != null &&
                    restriction.paymentMethod != null){
                // The configured flag is saved before the UI is touched; the else branch leaves
                // the stored flag unchanged.
                PrefsHelper.setPaySettingConfigured(ResourceHelper.instance.context,true);
                SettlementSettingsCallback settlementView = (SettlementSettingsCallback) view;
                SettlementSettingsFragment.setProgressVisible(settlementView.fragment, false);
                SettlementSettingsFragment.setInputEnabled(settlementView.fragment, true);
                settlementView.fragment.setSettingsAvailable(true);
                SettlementSettingsFragment.applyRestriction(settlementView.fragment, restriction);
            }else{
                SettlementSettingsCallback settlementView = (SettlementSettingsCallback) view;
                SettlementSettingsFragment.setProgressVisible(settlementView.fragment, false);
                SettlementSettingsFragment.setInputEnabled(settlementView.fragment, true);
                // A missing auth method takes precedence: with both null only the authentication
                // appeal fragment is shown, and the payment-method prompt appears only when the
                // auth method is set but the payment method is not.
                if (restriction.authMethod == null){
                    settlementView.fragment.showFragment(new AuthenticationSettingAppealFragment());
                }else if (restriction.paymentMethod == null) {
                    SettlementSettingsFragment.showPaymentMethodRequired(settlementView.fragment);
                }
            }
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();
            SettlementSettingsCallback settlementView = (SettlementSettingsCallback) view;
            SettlementSettingsFragment.setProgressVisible(settlementView.fragment, false);
            SettlementSettingsFragment.setInputEnabled(settlementView.fragment, true);
            // Progress and input are reset first, as in every other path, and then the fragment
            // handles the code.
            SettlementSettingsFragment.handleErrorCode(settlementView.fragment, code);
        }

        @Override
        public void onFailure(String errorMsg) {
            AppUtils.log();
            SettlementSettingsCallback settlementView = (SettlementSettingsCallback) view;
            SettlementSettingsFragment.setProgressVisible(settlementView.fragment, false);
            SettlementSettingsFragment.setInputEnabled(settlementView.fragment, true);
            SettlementSettingsFragment.handleFailure(settlementView.fragment);
        }
    };


    public SettlementView view; // 呼び出し元

    /**
     * コンストラクタ
     *
     * @param view 呼び出し元
     */
    public SettlementPresenter(SettlementView view) {
        this.view = view;
    }
}
