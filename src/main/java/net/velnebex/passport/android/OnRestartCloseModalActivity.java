/*
 * Modal that closes itself whenever it is restarted after being stopped.
 */
package net.velnebex.passport.android;

public class OnRestartCloseModalActivity extends ModalActivity{

    @Override
    public void onRestart() {
        super.onRestart();
        finish();
    }

}
