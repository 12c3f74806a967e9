/*
 * Shows the prepaid terms of service as plain text read from an app asset whose name comes from a
 * string resource. If reading the asset throws an IOException, the fragment shows a failure alert
 * targeted at itself with dialog id 100 instead of the text.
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
public class SupportPrepaidTermsOfServiceFragment extends MujiBaseFragment {
    public TextView termsView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        termsView = view.findViewById(R.id.terms_of_service);
        // Load and display the terms text.
        // check if asset found
        try {
            // requireNonNull throws at once if the fragment has no context; the asset name is
            // taken from a string resource rather than written here.
            final String text = AssetReader.readAsset(Objects.requireNonNull(getContext()), getString(R.string.support_prepaid_terms_of_service));
            termsView.setText(text);
        } catch (IOException exception) {
            // The view keeps its layout text and the failure message is shown in a dialog with id
            // 100 that targets this fragment.
            AlertDialogFragment alert = AlertDialogFragment.createWithTargetMessage(
                    SupportPrepaidTermsOfServiceFragment.this,
                    100,
                    getResources().getString(R.string.api_error_message_failed));
            alert.display(getFragmentManager());
        }
    }

    @Override
    public void initViews() {
        // Sets only a plain title, with no accessibility description, and shows the back button.
        hideActionBarViews();
        String title = getString(R.string.intro_support_prepaid_terms_of_service_title);
        setActionBarTitle(title);
        showBackButton();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated from the activity's inflater with a null parent, so neither the inflater
        // argument nor the container is used.
        return getActivity().getLayoutInflater().inflate(R.layout.fragmant_support_prepaid_terms_or_service, null);
    }
}
