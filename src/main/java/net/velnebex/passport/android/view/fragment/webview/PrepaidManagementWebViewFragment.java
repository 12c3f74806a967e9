/*
 * Shows the prepaid management web page with a visible action bar holding back and close buttons.
 * The address combines the non-dev corporate domain string with the prepaid page path; close ends
 * the whole host activity.
 */
package net.velnebex.passport.android.view.fragment.webview;

import app.util.AppUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import net.velnebex.passport.android.fragment.common.WebFragment;
import net.velnebex.passport.android.my.R;

public class PrepaidManagementWebViewFragment extends WebFragment {

    @Override
    public String getInitialUrl() {

        return AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain_non_dev),getContext().getString(R.string.web_url_prepaid_management),true);
    }

    @Override
    public void initViews() {
        // A GONE container hides its children, so it is shown before the buttons are configured.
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
        // Installed after super.onCreateView has built the base layout.
        getActivity().findViewById(R.id.actionbar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        return view;
    }

}
