/*
 * Wraps BaseApiRequest and keeps the given Context in a public field for callers.
 */
package app.payment;

import android.content.Context;

import app.api.request.BaseApiRequest;

public class AppContextRequest extends BaseApiRequest {

    public Context context;

    public AppContextRequest(Context context) {

        super(context);
        this.context = context;

    }

}
