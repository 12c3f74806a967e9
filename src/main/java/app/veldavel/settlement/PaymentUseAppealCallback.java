/*
 * Reacts to a payment authorization status on the payment-use screen. Each outcome first turns
 * loading off and calls setActivityBusy(true), then takes one path. Error codes and error messages
 * both show the same data-load alert. onNotCorporate shows a titled two-item list dialog. A
 * missing pay date swaps in the agreement screen, a set pay date swaps in settlement settings, and
 * pending authorization opens a modal web view activity.
 */
package app.veldavel.settlement;

import android.content.Intent;

import app.util.ResourceHelper;

import i.a.a.a.tracking.pay.AuthStatusView;

import net.velnebex.passport.android.OnRestartCloseModalActivity;
import net.velnebex.passport.android.dialog.CustomTitleListDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.VeldaVelAgreementFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.PaymentUseAppealFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.SettlementSettingsFragment;
import net.velnebex.passport.android.view.fragment.webview.ExistMailWebViewFragment;

public class PaymentUseAppealCallback implements AuthStatusView {

    public final PaymentUseAppealFragment fragment;

    public PaymentUseAppealCallback(PaymentUseAppealFragment fragment) {
        this.fragment = fragment;
    }

    // AuthStatusView methods start
    @Override
    public void showErrorCode(int code) {
        fragment.setLoading(false);
        fragment.setActivityBusy(true);
        // The code is not shown to the user. Both error paths use one resource string.
        fragment.showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    @Override
    public void showError(String message) {
        fragment.setLoading(false);
        fragment.setActivityBusy(true);
        // The incoming message text is ignored in favour of the generic resource string.
        fragment.showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    @Override
    public void onNotCorporate() {
        fragment.setLoading(false);
        fragment.setActivityBusy(true);
        // The list holds the link and register entries under the store title. The fragment is
        // passed in as owner, and the dialog is shown with the tag ListDialogFragment.
        CustomTitleListDialogFragment.createTitledList(fragment, 1, fragment.getString(R.string.pay_net_store_title),
                new String[] { fragment.getString(R.string.pay_net_store_link),
                        fragment.getString(R.string.pay_net_store_register) }).show(fragment.getFragmentManager(),
                "ListDialogFragment");
    }

    @Override
    public void onPayDateMissing() {
        fragment.setLoading(false);
        fragment.setActivityBusy(true);
        VeldaVelAgreementFragment agreement = new VeldaVelAgreementFragment();
        // The agreement goes on by the screen that opened it, its target.
        agreement.setTargetFragment(fragment, 0);
        fragment.replaceContentFragment(agreement);
    }

    @Override
    public void onPayDateSet() {
        fragment.setLoading(false);
        fragment.setActivityBusy(true);
        // The tag lets the settings screen be found again by name in the fragment manager.
        fragment.replaceContentFragmentWithTag(new SettlementSettingsFragment(), "SettlementSettingsFragment");
    }

    @Override
    public void onAuthPending() {
        fragment.setLoading(false);
        fragment.setActivityBusy(true);
        Intent intent = new Intent(fragment.getContext(), OnRestartCloseModalActivity.class);
        // The hosted fragment is chosen through the fragmentClass extra. Plain startActivity means
        // no result comes back to this fragment.
        intent.putExtra("fragmentClass", ExistMailWebViewFragment.class);
        fragment.startActivity(intent);
    }
    // AuthStatusView methods end
}
