package app.cache;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import app.api.auth.AuthParams;

/**
 * The form fields of an API request, in the order they were put.
 */
public class RequestParams {
    public final Map<String, String> map = new LinkedHashMap<>();

    public RequestParams() {
    }

    /** Starts from the common auth parameters. */
    public RequestParams(Context context) {
        map.putAll(AuthParams.buildCommonParams(context).map);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
