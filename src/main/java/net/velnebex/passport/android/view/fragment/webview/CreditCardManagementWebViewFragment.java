/*
 * Shows the credit card management web page in the shared web fragment, with the host action bar
 * made visible and reduced to back and close buttons. The address joins the non-dev corporate
 * domain string with the page path string, and the close button ends the whole host activity
 * rather than only this fragment.
 */
package net.velnebex.passport.android.view.fragment.webview;

import app.util.AppUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import net.velnebex.passport.android.fragment.common.WebFragment;
import net.velnebex.passport.android.my.R;

public class CreditCardManagementWebViewFragment extends WebFragment {

    @Override
    public String getInitialUrl() {

        return AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain_non_dev),getContext().getString(R.string.web_url_credit_card_management),true);
    }

    @Override
    public void initViews() {
        // A GONE container hides its children, so the bar is made visible before the back and
        // close buttons are shown.
        if (View.GONE == getActivity().findViewById(R.id.actionbarLayout).getVisibility()) {
            getActivity().findViewById(R.id.actionbarLayout).setVisibility(View.VISIBLE);
        }
        hideActionBarViews();
        showBackButton();
        showCloseButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView so the base layout exists.
        getActivity().findViewById(R.id.actionbar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        return view;
    }

}
