/*
 * Shows the voice UI screen. onCreateView inflates the voice view and an info button, and both
 * onResume and initViews set the action bar to the voice UI title with a back button. Tapping the
 * info button builds a non-cancelable tips balloon holding the voice tips text, stores it on the
 * voice view and shows it.
 */
package net.velnebex.passport.android.view.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.viewutil.VoiceUIView;

public class VoiceUiFragment extends MujiBaseFragment {

    public VoiceUIView voiceUiView;

    public FloatingActionButton infoButton;

    @Override
    public void onResume() {
        super.onResume();
        hideActionBarViews();
        setActionBarTitle(getString(R.string.voice_ui_view_title));
        showBackButton();
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.voice_ui_view_title));
        showBackButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_voice_ui, container, false);
        voiceUiView = (VoiceUIView) rootView.findViewById(R.id.voice_ui_view);

        infoButton = (FloatingActionButton) rootView.findViewById(R.id.voice_ui_info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the tips balloon of the voice UI view
                Bundle bundle = new Bundle();
                bundle.putString("text", voiceUiView.getResources().getString(R.string.voice_ui_tips));
                // A new balloon is created on each tap and replaces the one stored on the view.
                voiceUiView.tipsBalloon = new VoiceUIView.VoiceUITipsBalloonFragment(Boolean.FALSE);
                voiceUiView.tipsBalloon.setCancelable(false);
                voiceUiView.tipsBalloon.setArguments(bundle);
                // Both the dialog's target and its fragment manager come from the view's
                // parentFragment, which must be set before the first tap.
                voiceUiView.tipsBalloon.setTargetFragment(voiceUiView.parentFragment, 0);
                voiceUiView.tipsBalloon.show(voiceUiView.parentFragment.getFragmentManager(), "BaseBalloonDialogFragment");
            }
        });

        return rootView;
    }
}
