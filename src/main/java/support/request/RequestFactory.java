package support.request;

import android.content.Context;

import app.api.auth.AuthParams;
import app.cache.RequestParams;

/**
 * Builds request parameters and request URLs.
 */
public class RequestFactory {

    /** The common parameters of an API request: app type, member barcode, auth key, timestamp and app version. */
    public static RequestParams createParams(Context context) {
        return AuthParams.buildCommonParams(context);
    }

    /** Appends a query to a URL after the given separator. */
    public static String withQuery(String url, String separator, String query) {
        return url + separator + query;
    }
}
