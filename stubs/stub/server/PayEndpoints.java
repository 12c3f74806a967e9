// Stand-in for the app's backend server, used for local runs and tests: the pay endpoints.
// Each member's pay state lives in its "pay" object: the registered device
// UUID, payment and authentication methods, the SMS number and codes, the prepaid card and balance,
// the last charge and the settlements. The till's side (a charge, a settlement) is done through
// StubServer.chargePrepaid and StubServer.settle.
package stub.server;

import com.google.gson.*;

import java.security.SecureRandom;
import java.time.*;
import java.util.*;
import java.util.function.Function;

import static stub.server.Endpoints.*;

final class PayEndpoints {
    /** Result codes: a UUID other than the registered one, a wrong SMS code, a rule broken. */
    static final int OTHER_DEVICE = 403, WRONG_CODE = 301, NOT_ALLOWED = 302;
    /** Wrong SMS codes in a row that lock SMS authentication. */
    static final int SMS_LOCK_FAILURES = 5;
    /** Seconds the SMS lock lasts from when it was set. */
    static final int SMS_LOCK_SECONDS = 1800;
    /** Seconds a settlement barcode stays valid, unless the member's pay sets settlementSeconds. */
    static final int SETTLEMENT_SECONDS = 180;

    private final SecureRandom random = new SecureRandom();

    void register(Map<String, Function<Req, JsonObject>> routes) {
        routes.put("get_mail_address_auth_status", r -> o("mailAddressAuthStatus", s(pay(r), "mailAddressAuthStatus")));
        routes.put("register_pay_uuid", this::registerUuid);
        routes.put("get_pay_setting", r -> paySetting(device(r)));
        routes.put("update_pay_method", this::updatePayMethod);
        routes.put("get_sms_auth_setting", r -> smsSetting(device(r)));
        routes.put("set_sms_auth_setting", this::setSmsAuthSetting);
        routes.put("request_sms_auth", this::requestSmsAuth);
        routes.put("verify_sms_auth_code", this::verifySmsAuthCode);
        routes.put("reset_sms_auth_setting", this::resetSmsAuthSetting);
        routes.put("set_device_auth_log", r -> {
            arr(device(r), "authLog").add(o("authMethod", r.need("authMethod"), "authResult", r.need("authResult"), "date", now()));
            return o();
        });
        routes.put("get_prepaid_card_no", r -> o("prepaidID", s(pay(r), "prepaidID")));
        routes.put("get_prepaid_balance", r -> o("prepaidBalance", balance(pay(r))));
        routes.put("get_prepaid_charge_status", r -> {
            JsonObject charge = obj(pay(r), "lastCharge");
            return charge.has("chargeStatus") ? charge.deepCopy() : o("chargeStatus", "none");
        });
        routes.put("set_prepaid_charge_done", r -> { obj(pay(r), "lastCharge").addProperty("completionPageView", true); return o(); });
        routes.put("get_settlement_token", this::settlementToken);
        routes.put("get_settlement_status", r -> settlementView(pay(r), settlement(pay(r), r.need("settlementId"))));
    }

    static JsonObject pay(Req r) { return obj(r.m, "pay"); }

    /** Yen on the prepaid card; 0 for a member without one. */
    static int balance(JsonObject pay) { return pay.has("prepaidBalance") ? pay.get("prepaidBalance").getAsInt() : 0; }

    /** The pay state, once the UUID sent is the one registered for the member. */
    static JsonObject device(Req r) {
        JsonObject pay = pay(r);
        if (s(pay, "uuid").isEmpty() || !s(pay, "uuid").equals(r.get("UUID"))) throw new ApiError(OTHER_DEVICE, "UUID not registered");
        return pay;
    }

    /** Registers the device; a member already registered on another device is refused. */
    private JsonObject registerUuid(Req r) {
        JsonObject pay = pay(r);
        String uuid = r.need("UUID");
        if (!s(pay, "uuid").isEmpty() && !s(pay, "uuid").equals(uuid)) throw new ApiError(OTHER_DEVICE, "registered on another device");
        pay.addProperty("uuid", uuid);
        pay.addProperty("acceptDate", now());
        return o();
    }

    private static JsonObject paySetting(JsonObject pay) {
        return o("paymentMethod", s(pay, "paymentMethod"), "authMethod", s(pay, "authMethod"),
                "paymentProhibition", bool(pay, "paymentProhibition"), "paymentLimitation", bool(pay, "paymentLimitation"));
    }

    private JsonObject updatePayMethod(Req r) {
        JsonObject pay = device(r);
        String method = r.need("authMethod");
        if (!Set.of("PIN", "BIO", "SMS").contains(method)) throw new ApiError(MISSING_PARAM, "unknown authMethod " + method);
        if (method.equals("SMS") && s(pay, "smsTelNo").isEmpty()) throw new ApiError(NOT_ALLOWED, "no SMS number registered");
        pay.addProperty("authMethod", method);
        return paySetting(pay);
    }

    private static JsonObject smsSetting(JsonObject pay) {
        long left = smsLockLeft(pay);
        return o("SMSTelNo", s(pay, "smsTelNo"), "deliveryTelNo", s(pay, "deliveryTelNo"), "SMSAuthLockStatus", left > 0,
                "SMSAuthStatus", !s(pay, "smsTelNo").isEmpty(), "SMSAuthLockTimeLeft", left);
    }

    /** Seconds the SMS lock has left, counted from when it was set; 0 once it has run out, which lifts it. */
    private static long smsLockLeft(JsonObject pay) {
        if (!pay.has("smsLockedAt")) return 0;
        long left = SMS_LOCK_SECONDS - (System.currentTimeMillis() - pay.get("smsLockedAt").getAsLong()) / 1000;
        if (left > 0) return left;
        pay.remove("smsLockedAt");
        pay.addProperty("smsFailures", 0);
        return 0;
    }

    /** Registration: sends a code to the chosen number and answers the registration code to verify it with. */
    private JsonObject setSmsAuthSetting(Req r) {
        JsonObject pay = device(r);
        String tel = r.get("useDeliveryTelNo").equals("true") ? s(pay, "deliveryTelNo") : r.need("SMSTelNo");
        if (!tel.matches("[0-9]{10,12}")) throw new ApiError(MISSING_PARAM, "bad phone number");
        String registration = Long.toString(Math.abs(random.nextLong()), 36);
        pay.add("pendingSms", o("telNo", tel, "registrationCode", registration));
        sendCode(pay, tel);
        return o("registrationCode", registration);
    }

    /** Before a payment: sends a code to the registered number. */
    private JsonObject requestSmsAuth(Req r) {
        JsonObject pay = device(r);
        if (s(pay, "smsTelNo").isEmpty()) throw new ApiError(NOT_ALLOWED, "no SMS number registered");
        sendCode(pay, s(pay, "smsTelNo"));
        return o();
    }

    /** The "SMS": a fresh six-digit code, kept with the number it went to (StubServer.smsCode). */
    private void sendCode(JsonObject pay, String tel) {
        if (smsLockLeft(pay) > 0) throw new ApiError(NOT_ALLOWED, "SMS authentication locked");
        pay.addProperty("smsCode", String.format("%06d", random.nextInt(1_000_000)));
        pay.addProperty("smsSentTo", tel);
    }

    /** A right code registers the pending number (with registrationCode) or confirms the registered one. */
    private JsonObject verifySmsAuthCode(Req r) {
        JsonObject pay = device(r);
        String registration = r.get("registrationCode");
        JsonObject pending = obj(pay, "pendingSms");
        if (!registration.isEmpty() && !registration.equals(s(pending, "registrationCode"))) {
            throw new ApiError(NOT_ALLOWED, "unknown registration");
        }
        if (smsLockLeft(pay) > 0 || s(pay, "smsCode").isEmpty() || !s(pay, "smsCode").equals(r.need("SMSAuthCode"))) {
            int failures = pay.has("smsFailures") ? pay.get("smsFailures").getAsInt() + 1 : 1;
            pay.addProperty("smsFailures", failures);
            if (failures >= SMS_LOCK_FAILURES && !pay.has("smsLockedAt")) pay.addProperty("smsLockedAt", System.currentTimeMillis());
            throw new ApiError(WRONG_CODE, "wrong SMS code");
        }
        pay.addProperty("smsFailures", 0);
        pay.remove("smsCode");
        if (!registration.isEmpty()) {
            pay.addProperty("smsTelNo", s(pending, "telNo"));
            pay.remove("pendingSms");
        }
        return smsSetting(pay);
    }

    private JsonObject resetSmsAuthSetting(Req r) {
        JsonObject pay = device(r);
        pay.addProperty("smsTelNo", "");
        if (s(pay, "authMethod").equals("SMS")) pay.addProperty("authMethod", "");
        return smsSetting(pay);
    }

    /** A new settlement barcode, valid for settlementSeconds; both methods must be set. */
    private JsonObject settlementToken(Req r) {
        JsonObject pay = device(r);
        if (s(pay, "paymentMethod").isEmpty() || s(pay, "authMethod").isEmpty()) throw new ApiError(NOT_ALLOWED, "pay not set up");
        int seconds = pay.has("settlementSeconds") ? pay.get("settlementSeconds").getAsInt() : SETTLEMENT_SECONDS;
        String id = String.format("%016d", Math.abs(random.nextLong() % 10_000_000_000_000_000L));
        Instant expires = Instant.now().plusSeconds(seconds);
        arr(pay, "settlements").add(o("settlementId", id, "settlementStatus", "waiting", "paymentMethod", s(pay, "paymentMethod"),
                "expiresAt", expires.toEpochMilli()));
        return o("settlementId", id, "paymentType", s(pay, "paymentMethod").equals("PREPAID") ? 1 : 2,
                "expirationTime", ZonedDateTime.ofInstant(expires, ZoneId.of("Asia/Tokyo")).format(STAMP), "expirationTimeLeft", seconds);
    }

    static JsonObject settlement(JsonObject pay, String id) {
        JsonObject st = find(arr(pay, "settlements"), "settlementId", id);
        if (st == null) throw new ApiError(NOT_FOUND, "unknown settlement " + id);
        return st;
    }

    /** A waiting settlement past its time reads as expired. */
    private static JsonObject settlementView(JsonObject pay, JsonObject st) {
        String status = s(st, "settlementStatus");
        if (status.equals("waiting") && st.get("expiresAt").getAsLong() < System.currentTimeMillis()) status = "expired";
        return o("settlementStatus", status, "settlementAmount", s(st, "settlementAmount"),
                "settlementCompletionTime", s(st, "settlementCompletionTime"), "paymentMethod", s(st, "paymentMethod"),
                "prepaidBalance", s(pay, "prepaidBalance"), "expirationTime", s(st, "expiresAt"));
    }

    // ---- the till ----

    /** A charge at the till: adds to the balance and records the charge the app then shows. */
    static void charge(JsonObject pay, int amount) {
        int balance = balance(pay) + amount;
        pay.addProperty("prepaidBalance", balance);
        pay.add("lastCharge", o("chargeStatus", "complete", "journalId", "J" + now(),
                "chargeTime", now(), "storeCode", "0001", "storeName", "Stub store", "chargeAmount", String.valueOf(amount),
                "prepaidBalance", String.valueOf(balance), "prepaidExpirationDate", "20301231"));
    }

    /** The till reads the payment barcode: a waiting, unexpired settlement is paid (prepaid: from the balance). */
    static void settle(JsonObject pay, String settlementId, int amount) {
        JsonObject st = settlement(pay, settlementId);
        if (!settlementView(pay, st).get("settlementStatus").getAsString().equals("waiting")) {
            throw new IllegalStateException("settlement " + settlementId + " is not open");
        }
        if (s(st, "paymentMethod").equals("PREPAID")) {
            int balance = balance(pay);
            if (balance < amount) throw new IllegalStateException("balance too low");
            pay.addProperty("prepaidBalance", balance - amount);
        }
        st.addProperty("settlementStatus", "complete");
        st.addProperty("settlementAmount", String.valueOf(amount));
        st.addProperty("settlementCompletionTime", now());
    }
}
