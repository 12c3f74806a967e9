/*
 * Shows an intro screen before authentication setup: its next button replaces it with
 * AuthenticationSelectionFragment, and back returns to settlement settings.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.base.shared.ui.fragment.FragmentHost;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

public class AuthenticationSettingAppealFragment extends MujiBaseFragment implements FragmentHost {

    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             @Nullable ViewGroup viewGroup,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = layoutInflater.inflate(R.layout.fragmant_authentication_setting_appeal, viewGroup, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached in onViewCreated, after onCreateView has set rootView.
        rootView.findViewById(R.id.authentication_setting_appeal_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthenticationSelectionFragment fragment = new AuthenticationSelectionFragment();
                replaceContentFragment(fragment);
            }
        });
    }

    @Override
    public void initViews() {

        // Clears the action bar views, then sets this screen's title and shows a back button.
        hideActionBarViews();
        setActionBarTitle(getString(R.string.intro_authentication_setting_appeal_title));
        showBackButton();
    }

    @Override
    public boolean onBackPressed() {

        // 決済設定画面へ戻る
        String tag = "SettlementSettingsFragment";
        // Looks up any fragment already registered under the settlement tag.
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if( fragment == null ) {
            // With no fragment under the tag, a new SettlementSettingsFragment replaces this
            // screen and is registered under that tag for later lookups.
            replaceContentFragmentWithTag(new SettlementSettingsFragment(), tag);
        } else if( SettlementSettingsFragment.class.equals(fragment.getClass()) ) {
            // Flags 0 pops the entries above the named one while keeping the named entry itself. A
            // fragment of any other class under the tag gets neither branch.
            getFragmentManager().popBackStack("SettlementSettingsFragment", 0);
        }
        // Always reports back as handled, even when neither branch ran.
        return true;
    }
}
