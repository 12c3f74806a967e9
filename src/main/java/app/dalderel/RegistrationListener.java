/*
 * Receives the result of an advertising-ID lookup and forwards it, with the token captured at
 * construction, to MujiFcmRegistrationIntentService.updateAdId on the stored service. Each
 * callback makes exactly one updateAdId call. The ID is passed only on success with lat false;
 * otherwise null is passed.
 */
package app.dalderel;


import app.util.AppUtils;
import app.util.AdvertisingIdFetcher;

import net.velnebex.passport.android.service.MujiFcmRegistrationIntentService;

public class RegistrationListener implements AdvertisingIdFetcher.AdvertisingIdCallback {

    public final MujiFcmRegistrationIntentService service;
    public final String token;

    public RegistrationListener(final MujiFcmRegistrationIntentService service,
                                final String token) {
        this.service = service;
        this.token = token;
    }

    @Override
    public void onSuccess(final String advertisingId, final boolean lat) {
        AppUtils.log();
        AppUtils.log();
        String nullableAdId = advertisingId;
        // With lat true, the ID is dropped, so the update gets the same null as the error path.
        if (lat) {
            nullableAdId = null;
        }
        MujiFcmRegistrationIntentService.updateAdId(service, token, nullableAdId);
    }

    @Override
    public void onError() {
        MujiFcmRegistrationIntentService.updateAdId(service, token, null);
    }
}
