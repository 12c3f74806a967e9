/*
 * Listener for a paged list load on the membership card screen. Success, loader failure and error
 * code are each logged and then reported through the same onRequestFinished call, so the fragment
 * cannot tell the outcomes apart from this callback.
 */
package app.membership.card;

import app.util.AppUtils;
import app.api.request.PagedListLoader;


import net.velnebex.passport.android.view.fragment.membershipcard.MembershipCardFragment;

import org.json.JSONObject;

public class MembershipCardCallback implements PagedListLoader.ListListener {

    public final MembershipCardFragment fragment;

    public MembershipCardCallback(MembershipCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject jsonObject){
        AppUtils.log();
        MembershipCardFragment.onRequestFinished(fragment);
    }

    @Override
    public void onFailure(PagedListLoader<?> pagedListLoader) {
        AppUtils.log();
        MembershipCardFragment.onRequestFinished(fragment);
    }

    @Override
    public void onError(int code) {
        AppUtils.log();
        MembershipCardFragment.onRequestFinished(fragment);
    }
}
