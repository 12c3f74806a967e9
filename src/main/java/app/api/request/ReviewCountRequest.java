package app.api.request;

import android.content.Context;

/**
 *
 * Review Request
 *
 */
public class ReviewCountRequest extends BaseApiRequest {
    public Context context;

    /**
     * Empty marker type; ReviewCountCallback casts it to ReviewCountHandler.
     */
    public interface ReviewCountListener {
    }

    public ReviewCountRequest(Context context) {
        super(context);
        this.context = context;
    }

}
