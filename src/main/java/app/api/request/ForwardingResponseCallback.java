/*
 * Wraps a check-in response callback. On success it first records the shop through
 * CheckinRequest.saveCheckin and then forwards the JSON; error codes and failures pass straight
 * through. With a null delegate every outcome is dropped, including the local check-in record.
 */
package app.api.request;

import org.json.JSONObject;

public class ForwardingResponseCallback implements ResponseCallback {
    public final CheckinRequest checkinRepo;
    public final ResponseCallback delegate;
    public final String shopId;

    public ForwardingResponseCallback(CheckinRequest request, ResponseCallback callback, String shopId) {
        this.checkinRepo = request;
        this.delegate = callback;
        this.shopId = shopId;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (this.delegate != null) {
            this.checkinRepo.saveCheckin(this.shopId);
            this.delegate.onSuccess(json);
        }
    }

    @Override
    public void onErrorCode(int resultCode) {
        if (this.delegate != null) {
            this.delegate.onErrorCode(resultCode);
        }
    }

    @Override
    public void onFailure(String message) {
        if (this.delegate != null) {
            this.delegate.onFailure(message);
        }
    }
}
