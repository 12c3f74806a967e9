/*
 * On click, opens payment settings for the payment fragment reached through the given fragment's
 * action bar helper.
 */
package app.ui.listener;

import android.view.View;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.payment.PaymentFragment;

public class PaymentClickListener implements View.OnClickListener {
    public final MujiBaseFragment fragment;

    public PaymentClickListener(MujiBaseFragment fragment1) {
        this.fragment = fragment1;
    }

    @Override public void onClick(View view) {
        // The cast requires actionBarHelper to be a PaymentActionBarHelper, and any other helper
        // throws ClassCastException when clicked.
        PaymentFragment.openPaymentSettings(
                ((PaymentFragment.PaymentActionBarHelper) this.fragment.actionBarHelper).paymentFragment);
    }
}
