package app.membership.card;

import app.api.request.PagedListLoader;

import app.common.AppUtils;

import net.velnebex.passport.android.view.fragment.membershipcard.MembershipCardFragment;

import org.json.JSONObject;

/**
 * Success, failure and error code all lead to onRequestFinished. The response, loader and code are
 * dropped, so any handling of the result happens in the fragment.
 */
public class MembershipCardCallback implements PagedListLoader.ApiRequestCallback {

    public final MembershipCardFragment fragment;

    public MembershipCardCallback(MembershipCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject jsonObject){
        AppUtils.trace();
        MembershipCardFragment.onRequestFinished(fragment);
    }

    @Override
    public void onFailure(PagedListLoader<?> pagedListLoader) {
        AppUtils.trace();
        MembershipCardFragment.onRequestFinished(fragment);
    }

    @Override
    public void onError(int code) {
        AppUtils.trace();
        MembershipCardFragment.onRequestFinished(fragment);
    }
}
