/*
 * Turns a login response body into a call on the LoginListener. Result code 0 yields a parsed
 * LineProfile2, any other code yields onSuccess(null), and unparsable JSON or a transport error
 * yields onFailure with the network_error string.
 */
package app.api.request;

import app.util.AppUtils;
import app.cache.StringCallback;
import app.model.LineProfile2;

import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LineLoginResponseHandler implements StringCallback {
    public final ApiHost apiHost;
    public final ApiHost.LoginListener listener;

    public LineLoginResponseHandler(ApiHost host, ApiHost.LoginListener loginListener) {
        this.apiHost = host;
        this.listener = loginListener;
    }

    @Override
    public void onSuccess(String bodyString) {
        try {
            JSONObject jsonObject = new JSONObject(bodyString);
            jsonObject.toString(4);
            AppUtils.log();
            // The code is read from "resultCode" first and then from "result"; when neither key is
            // present it stays 0, so the body is treated as a success and parsed.
            int resultCode = 0;
            if (jsonObject.has("resultCode"))
                resultCode = jsonObject.getInt("resultCode");
            else if (jsonObject.has("result"))
                resultCode = jsonObject.getInt("result");
            if (resultCode == 0) {
                LineProfile2 lineProfile2 = new LineProfile2();
                lineProfile2.parse(jsonObject);
                // A non-integer value under either key throws JSONException, which is reported
                // through onFailure below.
                listener.onSuccess(lineProfile2);
            } else {
                jsonObject.toString();
                AppUtils.log();
                // A non-zero result is reported as a login without a profile
                listener.onSuccess(null);
            }
        } catch (JSONException e) {
            listener.onFailure(apiHost.context.getString(R.string.network_error));
        }
    }

    @Override
    public void onError(Throwable t) {
        AppUtils.log();
        t.getLocalizedMessage();
        listener.onFailure(apiHost.context.getString(R.string.network_error));
    }
}
