/*
 * Hands the results of a gift list request to that request's listener. A success is parsed with
 * the request's parseGifts, and error codes and failure messages are passed on only when a
 * listener is set.
 */
package app.api.request;

import app.model.Gift;

import java.util.List;

import org.json.JSONObject;

/**
 *
 * Callback for the gift list request
 *
 */
public class GiftListCallback implements ResponseCallback {
    public final GiftListRequest request;

    public GiftListCallback(GiftListRequest request) {
        this.request = request;
    }

    @Override
    public void onSuccess(JSONObject result) {
        List<Gift> gifts = request.parseGifts(result);
        request.listener.onGiftsLoaded(gifts);

    }

    @Override
    public void onErrorCode(int errorCode) {
        if( request.listener != null) {
            request.listener.onFailedWithErrorCode(errorCode);
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        if ( request.listener != null) {
            request.listener.onFailed(errorMessage);
        }
    }

}
