/*
 * Shows the screen that follows a finished SMS reset. Its only action is the next button, which
 * replaces the content with SettlementSettingsFragment. onBackPressed returns true without other
 * work, unlike the settings screens that cancel their requests and return false.
 */
package net.velnebex.passport.android.view.fragment.veldaVel.sms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core.base.shared.ui.fragment.FragmentHost;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.SettlementSettingsFragment;

public class SmsAuthenticationResetCompleteFragment extends MujiBaseFragment implements FragmentHost {
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmant_sms_authentication_reset_complete, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wired in onViewCreated because rootView exists only after onCreateView.
        rootView.findViewById(R.id.sms_authentication_reset_complete_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment destFragment = new SettlementSettingsFragment();
                replaceContentFragment(destFragment);
            }
        });

    }

    /**
     * Hides the action bar views and, unlike the registration and settings screens, shows no back
     * button.
     */
    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.intro_sms_authentication_reset_complete_title));
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
