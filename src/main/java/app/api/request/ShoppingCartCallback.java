/*
 * Handles the shopping cart status response by copying its "hasShoppingCart" boolean into
 * MujiApplication's logged-in flag; error codes and failures are only logged.
 */
package app.api.request;


import app.util.AppUtils;
import net.velnebex.passport.android.common.MujiApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Callback for the shopping cart request
 *
 */
public class ShoppingCartCallback implements ResponseCallback {
    public ShoppingCartCallback(ShoppingCartStatusRequest request) {

    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.log();
    }

    @Override
    public void onFailure(String errorMessage) {
        AppUtils.log();
    }



    @Override
    public void onSuccess(JSONObject result) {
        AppUtils.log();

        // When the key is absent, or its value is not a boolean, the flag keeps its previous
        // value.
        if (result.has("hasShoppingCart")) {
            try {
                MujiApplication.setLoggedIn(result.getBoolean("hasShoppingCart"));
            } catch (JSONException e) {
                AppUtils.log();
                e.getLocalizedMessage();
            }
        }
    }
}
