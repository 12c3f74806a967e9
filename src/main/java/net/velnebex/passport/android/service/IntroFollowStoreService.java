/*
 * Reads a list of store codes from the incoming intent and sends one add-favorite request per
 * code. Each outcome is only logged; nothing is retried or reported back to the caller.
 */
package net.velnebex.passport.android.service;

import app.util.AppUtils;
import android.app.IntentService;
import android.content.Intent;


import app.api.request.FavoriteStoreListRequest;
import app.api.request.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

public class IntroFollowStoreService extends IntentService {

    public IntroFollowStoreService() {
        super("IntroFollowStoreService");
    }

    @Override
    public void onHandleIntent(Intent workIntent) {
        List<String> storeCodes = workIntent.getStringArrayListExtra("store_codes");
        // A missing or empty list ends the service at once. Otherwise every entry gets its own
        // request, so a code listed twice is sent twice.
        if (storeCodes == null || storeCodes.size() == 0) {
            stopSelf();
            return;
        }

        for (String storeCode : storeCodes) {
            AppUtils.log();
            // A fresh request object is built for each code rather than one being shared across
            // the loop.
            FavoriteStoreListRequest favoriteStoreListRequest = new FavoriteStoreListRequest(getApplicationContext());
            favoriteStoreListRequest.addFavoriteStore(storeCode, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    AppUtils.log();
                }

                @Override
                public void onErrorCode(int i) {
                    AppUtils.log();
                }

                @Override
                public void onFailure(String s) {
                    AppUtils.log();
                }
            });
        }
    }
}
