package net.velnebex.passport.android;

/**
 * Hosts the pay appeal shown after a new download (extras fragmentClass=PaymentUseAppealFragment,
 * isNewDL=true, optionally target). It is a ModalActivity, so the pay screens' casts hold; only its
 * class name makes back in the appeal run the skip path.
 */
public class VeldaVelActivity extends ModalActivity {

    @Override
    public String getScreenName() {
        return "VeldaVelActivity";
    }
}
