/*
 * Countdown that polls the prepaid charge status on each tick and tells the fragment about a
 * timeout when time runs out. It must be started with start(), and each poll hands its answer to
 * the fragment's completeCallback.
 */
package app.veldavel.settlement;

import android.os.CountDownTimer;

import net.velnebex.passport.android.view.fragment.veldaVel.PrepaidChargeFragment;

public class PrepaidChargeCountDownTimer extends CountDownTimer {
    public final PrepaidChargeFragment fragment;

    public PrepaidChargeCountDownTimer(PrepaidChargeFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        PrepaidChargeFragment.onTimeout(fragment);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The remaining time is not used. Each tick simply issues another status request.
        fragment.prepaidApi.getPrepaidChargeStatus(fragment.completeCallback);
    }
}
