/*
 * Handles payment authorization status on the prepaid description screen. Each outcome first turns
 * loading off and makes the modal closeable. Both kinds of error show one data-load alert, and
 * onNotCorporate shows the titled store list dialog. A missing pay date swaps in the agreement
 * screen, a set pay date opens prepaid management in a modal activity, and pending authorization
 * opens a modal mail web view.
 */
package app.veldavel.settlement;

import android.content.Intent;

import app.util.ResourceHelper;

import i.a.a.a.tracking.pay.AuthStatusView;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.OnRestartCloseModalActivity;
import net.velnebex.passport.android.dialog.CustomTitleListDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.VeldaVelAgreementFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.PrepaidDescriptionFragment;
import net.velnebex.passport.android.view.fragment.webview.ExistMailWebViewFragment;
import net.velnebex.passport.android.view.fragment.webview.PrepaidManagementWebViewFragment;

public class PrepaidDescriptionCallback implements AuthStatusView {

    public final PrepaidDescriptionFragment fragment;

    public PrepaidDescriptionCallback(PrepaidDescriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showErrorCode(int code) {
        PrepaidDescriptionFragment.updateLoading(fragment, false);
        // Runs before any alert, dialog or new screen, so the modal is already closeable by the
        // time one appears.
        PrepaidDescriptionFragment.setModalCloseable(fragment, true);
        fragment.showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    @Override
    public void showError(String message) {
        PrepaidDescriptionFragment.updateLoading(fragment, false);
        PrepaidDescriptionFragment.setModalCloseable(fragment, true);
        // The given message is not displayed. Only the generic resource string is.
        fragment.showAlertDialog(ResourceHelper.getString(R.string.api_error_message_failed_get_data));
    }

    @Override
    public void onNotCorporate() {
        PrepaidDescriptionFragment.updateLoading(fragment, false);
        PrepaidDescriptionFragment.setModalCloseable(fragment, true);
        // The dialog has the store title and the link and register entries, is owned by this
        // fragment, and is shown with the tag ListDialogFragment.
        CustomTitleListDialogFragment
                .createTitledList(fragment,
                        1,
                        fragment.getString(R.string.pay_net_store_title),
                        new String[]{fragment.getString(R.string.pay_net_store_link),
                                fragment.getString(R.string.pay_net_store_register)})
                .show(fragment.getFragmentManager(), "ListDialogFragment");
    }

    @Override
    public void onPayDateMissing() {
        PrepaidDescriptionFragment.updateLoading(fragment, false);
        PrepaidDescriptionFragment.setModalCloseable(fragment, true);
        VeldaVelAgreementFragment agreement = new VeldaVelAgreementFragment();
        // The agreement goes on by the screen that opened it, its target.
        agreement.setTargetFragment(fragment, 0);
        fragment.replaceContentFragment(agreement);
    }

    @Override
    public void onPayDateSet() {
        PrepaidDescriptionFragment.updateLoading(fragment, false);
        PrepaidDescriptionFragment.setModalCloseable(fragment, true);
        // Uses the activity as context, unlike onAuthPending, which uses getContext. Either way
        // the fragment must be attached.
        Intent prepaid = new Intent(fragment.getActivity(), ModalActivity.class);
        prepaid.putExtra("fragmentClass", PrepaidManagementWebViewFragment.class);
        // Started for a result, so the management screen's outcome returns to this fragment's
        // onActivityResult with request code 100. The other paths use plain startActivity and get
        // nothing back.
        fragment.startActivityForResult(prepaid, 100);
    }

    @Override
    public void onAuthPending() {
        PrepaidDescriptionFragment.updateLoading(fragment, false);
        PrepaidDescriptionFragment.setModalCloseable(fragment, true);
        Intent intent = new Intent(fragment.getContext(), OnRestartCloseModalActivity.class);
        intent.putExtra("fragmentClass", ExistMailWebViewFragment.class);
        // OnRestartCloseModalActivity hosts ExistMailWebViewFragment, which is named through the
        // fragmentClass extra.
        fragment.startActivity(intent);
    }

}
