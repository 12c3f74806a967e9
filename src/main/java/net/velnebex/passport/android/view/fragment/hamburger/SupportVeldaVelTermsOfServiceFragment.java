/*
 * Shows a terms of service screen whose title and body are read from two separate app assets named
 * by string resources. The title is read and shown first, then the body. If either read throws an
 * IOException, a failure alert with dialog id 100 is shown; a failed title read leaves the body
 * unread, while a failed body read leaves the title already set.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AssetReader;

import java.io.IOException;
import java.util.Objects;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

/**
 * 利用規約情報画面用Fragmentクラス
 */
public class SupportVeldaVelTermsOfServiceFragment extends MujiBaseFragment {
    public TextView titleView;
    public TextView bodyView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.terms_of_service_title);
        bodyView = view.findViewById(R.id.terms_of_service);

        // Load and display the terms text.
        // check if asset found
        try {
            // requireNonNull throws if the fragment has no context; each asset name is a string
            // resource.
            final String termsTitle = AssetReader.readAsset(Objects.requireNonNull(getContext()), getString(R.string.support_passport_pay_term_of_service_title));
            titleView.setText(termsTitle);
            // Read only after the title has been set, so a failure here leaves the title showing
            // above the layout's own body text.
            final String termsBody = AssetReader.readAsset(Objects.requireNonNull(getContext()), getString(R.string.support_passport_pay_term_of_service));
            bodyView.setText(termsBody);
        } catch (IOException exception) {
            // A single alert covers a failure in either read; it targets this fragment with dialog
            // id 100.
            AlertDialogFragment alert = AlertDialogFragment.createWithTargetMessage(
                    SupportVeldaVelTermsOfServiceFragment.this,
                    100,
                    getResources().getString(R.string.api_error_message_failed));
            alert.display(getFragmentManager());
        }
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        String title = getString(R.string.intro_support_passport_pay_of_service_title);
        setActionBarTitle(title);
        showBackButton();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent from the activity's inflater, so the inflater and container
        // arguments are not used.
        return getActivity().getLayoutInflater().inflate(R.layout.fragmant_support_passport_pay_terms_of_service, null);
    }
}
