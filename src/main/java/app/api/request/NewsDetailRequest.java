/*
 * Declares an empty listener interface and a constructor that passes the context to
 * BaseApiRequest.
 */
package app.api.request;

import android.content.Context;

/**
 * News Detail Request
 *
 */
public class NewsDetailRequest extends BaseApiRequest {

    public interface NewsDetailListener {
    }

    public NewsDetailRequest(Context context) {
        super(context);
    }


}
