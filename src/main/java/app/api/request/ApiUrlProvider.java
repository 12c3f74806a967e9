/*
 * Chooses the request URL for an action constant by dispatching to the link, unlink or confirm URL
 * that each subclass supplies.
 */
package app.api.request;

import android.content.Context;

public abstract class ApiUrlProvider extends BaseApiRequest {
    public Context context23;
    public static final int ACTION_LINK = 1;
    public static final int ACTION_UNLINK = 2;
    public static final int ACTION_CONFIRM = 3;



    public ApiUrlProvider(Context context) {
        super(context);
        this.context23=context;
    }

    public abstract String getLinkUrl();

    public abstract String getUnlinkUrl();

    public abstract String getConfirmUrl();

    /**
     * Any action other than 1, 2 or 3 gives null.
     */
    public String getUrl(int action){
        switch (action){
            case ACTION_LINK:
                return getLinkUrl();
            case ACTION_UNLINK:
                return getUnlinkUrl();
            case ACTION_CONFIRM:
                return getConfirmUrl();
            default:
                return null;
        }
    }
}
