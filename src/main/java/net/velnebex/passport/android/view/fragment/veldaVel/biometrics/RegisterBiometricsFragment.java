package net.velnebex.passport.android.view.fragment.veldaVel.biometrics;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.biometric.BiometricManager;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

/**
 * Asks the user to enrol a fingerprint or face on the device before biometrics can be the pay
 * authentication method. Next confirms it with a prompt once the device can authenticate, else it
 * opens the device's security settings. Opened under the back-stack name
 * "RegisterBiometricsFragment", which the confirm screen returns to on errors.
 */
public class RegisterBiometricsFragment extends MujiBaseFragment {

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_biometrics, container, false);
        rootView.findViewById(R.id.register_biometrics_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BiometricManager.from(getContext()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                    replaceContentFragment(new ConfirmBiometricsFragment());
                } else {
                    startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                }
            }
        });
        return rootView;
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitle(getString(R.string.register_biometrics_title));
        showBackButton();
    }
}
