/*
 * Holds a Context and a device UUID on top of BaseApiRequest; it defines no request method of its
 * own, so any call goes through the base class.
 */
package app.payment;

import android.content.Context;

import app.api.request.BaseApiRequest;

public class DeviceUuidRequest extends BaseApiRequest {

    public Context context;
    public String deviceUuid;

    /**
     * コンストラクタ
     *
     * @param context     　コンテキスト
     * @param deviceUuid 端末UUID
     */
    public DeviceUuidRequest(Context context,String deviceUuid) {
        super(context);
        this.context = context;
        this.deviceUuid = deviceUuid;
    }


}
