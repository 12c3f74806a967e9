/*
 * Counts down the payment time limit, writing the remaining time as mm:ss into fragment.timeLimit
 * on every tick. On some ticks it also asks fragment.settlementClient for the settlement status.
 * When the count reaches zero it ends the flow through PaymentFragment.finishPaymentFlow.
 */
package app.payment.timer;

import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.velnebex.passport.android.view.fragment.veldaVel.payment.PaymentFragment;

public class PaymentCountDownTimer extends CountDownTimer {

    @NonNull
    public final PaymentFragment fragment;

    public PaymentCountDownTimer(@NonNull PaymentFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        PaymentFragment.finishPaymentFlow(fragment);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the remainder, so 125999 ms gives 125 s. That makes min 2 and sec
        // 5, and the text becomes "02:05". Minutes of 100 or more get no padding.
        long time = millisUntilFinished / 1000;
        long min = time / 60;
        long sec = time % 60;
        String str;
        str = min < 10 ? "0" : "";
        str += min + ":";
        str = sec < 10 ? str + "0" : str + "";
        str = str + "" + sec;

        this.fragment.timeLimit.setText(str);

        // Poll the settlement status every two seconds
        if (sec % 2 == 0) {
            // A status request is sent only on ticks whose sec is even, for example 02:04 but not
            // 02:05, and only when settlementId is neither null nor "".
            if (!TextUtils.isEmpty(fragment.settlementId)) {
                fragment.settlementClient.getSettlementStatus(fragment.settlementId, fragment.completionCallback);
            }
        }
    }

}
