/*
 * Builds the Netstore link and confirm URLs by joining the corporate domain resource with a
 * per-action path; getUnlinkUrl returns an empty string, so getUrl(ACTION_UNLINK) gives "" rather
 * than null.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;


import net.velnebex.passport.android.my.R;

public class NetstoreUrlProvider extends ApiUrlProvider {
    public NetstoreUrlProvider(Context context) {
        super(context);
    }

    @Override
    public String getLinkUrl() {
        return AppUtils.buildUrl(context23.getString(R.string.url_corporate_domain),context23.getString(R.string.api_link_netstore));
    }

    @Override
    public String getUnlinkUrl() {
        return "";
    }

    @Override
    public String getConfirmUrl() {
        return AppUtils.buildUrl(context23.getString(R.string.url_corporate_domain),context23.getString(R.string.api_link_netstore_confirm));
    }
}
