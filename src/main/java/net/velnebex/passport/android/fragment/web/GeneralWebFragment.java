package net.velnebex.passport.android.fragment.web;

import net.velnebex.passport.android.fragment.common.WebFragment;

/**
 * A plain web page opened in a modal, with the page URL in argument "url". Argument "noTitle"
 * true leaves the action bar without the logo.
 */
public class GeneralWebFragment extends WebFragment {

    @Override
    public String getInitialUrl() {
        return getArguments().getString("url");
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        showCloseButton();
        if (!getArguments().getBoolean("noTitle", false)) {
            setActionBarTitle(null);
        }
    }
}
