/*
 * Keeps the context given to BaseApiRequest in a public field for users of this request.
 */
package app.api.request;

import android.content.Context;

/**
 *
 * Shopping Cart Check Request
 *
 */
public class ShoppingCartStatusRequest extends BaseApiRequest {
    public Context context;

    public ShoppingCartStatusRequest(Context context) {
        super(context);
        this.context = context;
    }
}
