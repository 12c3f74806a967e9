/*
 * Click listener bound to one VoiceUIView; every click calls VoiceUIView.toggleRecognition on that
 * stored view, not on the clicked view.
 */
package app.account.support;

import android.view.View;

import net.velnebex.passport.android.view.viewutil.VoiceUIView;

public class VoiceUiClickListener implements View.OnClickListener {
    public final VoiceUIView view;

    public VoiceUiClickListener(VoiceUIView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        VoiceUIView.toggleRecognition(view);
    }
}
