/*
 * Three outcomes of an API call: a result code other than success, a failure message, or the
 * parsed JSON on success.
 */
package app.api.request;

import org.json.JSONObject;

public interface ResponseCallback {
    void onErrorCode(int i);

    void onFailure(String str);

    void onSuccess(JSONObject jSONObject);
}
