/*
 * Sends one authenticated check call for member deletion. The URL joins the corporate domain and
 * the endpoint path from string resources, and the saved auth parameters go with the caller's
 * callback.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;

import app.api.auth.AuthParams;


import net.velnebex.passport.android.my.R;

public class CheckMemberRequest extends BaseApiRequest {
    public final Context context;

    public CheckMemberRequest(Context context) {
        super(context);
        this.context = context;
    }

    public void requestCheckMember(ResponseCallback callback) {
        String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_delete_member_check_ms));
        execute(url, callback, new AuthParams(context).buildSavedParams(), false);
    }
}
