/*
 * Collects the fields of a payment request and flattens them into a string map with toParams. Both
 * constructors set country, serviceType and channel to fixed values, and the six-argument one also
 * fills in the order details and stores journalId as transactionId.
 */
package app.payment.request;

import android.text.TextUtils;

import java.util.HashMap;

@SuppressWarnings("all")
public class PaymentParams {
    public PaymentParams() {
        this.country = "my";
        this.serviceType = "mp";
        this.channel = "mp";
    }
    public PaymentParams(String serviceType, String journalId, String orderId, String merchantName, String returnUrl, String events) {
        this.version = null;
        this.transactionId =  journalId;
        this.orderId = orderId;
        this.merchantName = merchantName;
        this.returnUrl = returnUrl;
        this.country = "my";
        this.serviceType = "mp";
        this.channel = "mp";
        this.products = null;
        this.events = events;
    }

    public String serviceType;
    public String channel;
    public String version;
    public String deviceInfo;
    public String orderId;
    public String merchantName;
    public String returnUrl;
    public String country;
    public String products;
    public String events;
    public String transactionId;

    /**
     * A field is added only when TextUtils.isEmpty is false, so null and "" values are left out,
     * and its key is "&&" plus a short code. For example, after the no-arg constructor the map
     * holds only "&&ch" to "mp" and "&&v101" to "my". Being a HashMap, it has no defined order.
     */
    public HashMap<String,String> toParams(){
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(channel)) {
            params.put("&&" + "ch", channel);
        }
        if (!TextUtils.isEmpty(version)) {
            params.put("&&" + "v1", version);
        }
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("&&" + "v80", deviceInfo);
        }
        if (!TextUtils.isEmpty(transactionId)) {
            params.put("&&" + "v86", transactionId);
        }
        if (!TextUtils.isEmpty(orderId)) {
            params.put("&&" + "v90", orderId);
        }
        if (!TextUtils.isEmpty(merchantName)) {
            params.put("&&" + "v93", merchantName);
        }
        if (!TextUtils.isEmpty(returnUrl)) {
            params.put("&&" + "v95", returnUrl);
        }

        if (!TextUtils.isEmpty(country)) {
            params.put("&&" + "v101", country);
        }

        if (!TextUtils.isEmpty(products)) {
            params.put("&&" + "products", products);
        }
        if (!TextUtils.isEmpty(events)) {
            params.put("&&" + "events", events);
        }
        return params;
    }
}
