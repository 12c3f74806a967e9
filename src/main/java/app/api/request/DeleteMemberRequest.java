/*
 * Sends the authenticated member-delete call, built the same way as the check request: resource
 * domain plus endpoint path, saved auth parameters, and the caller's callback for the result.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;


import net.velnebex.passport.android.my.R;

/**
 *
 * Member delete Request
 *
 */
public class DeleteMemberRequest extends BaseApiRequest {
    public final Context context;

    public DeleteMemberRequest(Context context) {
        super(context);
        this.context = context;
    }

    public void requestDeleteMember(ResponseCallback callback) {
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_delete_member_ap_ms));
        execute(url, callback, new AuthParams(context).buildSavedParams(), false);
    }
}
