/*
 * For every intent it receives, this background worker builds a general-list request with the
 * application context and a null second argument, and asks it for its next page.
 */
package net.velnebex.passport.android.service;

import android.app.IntentService;
import android.content.Intent;

import app.api.request.LastFetchGeneralListRequest;

public class GeneralListService extends IntentService {

    public GeneralListService() {
        super("GeneralListService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        LastFetchGeneralListRequest request = new LastFetchGeneralListRequest(getApplicationContext(), null);
        request.fetchNextPage();
    }
}
