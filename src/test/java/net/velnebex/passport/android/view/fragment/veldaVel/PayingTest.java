/*
 * Exercises the payment barcode, settlement settings and prepaid charge screens. Every test begins
 * with this device registered for PIN and the PIN 123456 stored encrypted. The tests then change
 * the stub's pay record, for example by settling, removing the balance, shortening the countdown
 * or charging. They wait for the screen that should follow and check the amounts and texts it
 * shows, or what the stub recorded.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import static net.velnebex.passport.android.view.fragment.veldaVel.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;

import app.util.AppUtils;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.payment.PaymentCompleteFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.payment.PaymentFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.pinInput.PinAuthenticationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The payment barcode, the settlement settings and the prepaid charge against the stub. */
@RunWith(RobolectricTestRunner.class)
public class PayingTest {
    /**
     * Stub backend, started signed in before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = start();
        // PIN is the chosen method, so the PIN screen guards payment.
        registerDevice(server, "PIN");
        // The same encrypted form the app stores, so the PIN screen accepts "123456".
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("pinCode", AppUtils.getCipher().encrypt("123456")).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String openSettlementId() {
        JsonArray all = server.pay(MEMBER).getAsJsonArray("settlements");
        // The newest settlement is the last one in the stub's array. The result is null when the
        // array is missing or empty.
        return all == null || all.size() == 0 ? null : all.get(all.size() - 1).getAsJsonObject().get("settlementId").getAsString();
    }

    /** The payment barcode, reached through the PIN screen, once it shows an open settlement. */
    private ModalActivity payAfterPin() {
        ModalActivity a = open(PinAuthenticationFragment.class).get();
        ((EditText) screen(a).getView().findViewById(R.id.pin_hidden_edit)).setText("123456");
        awaitScreen(a, PaymentFragment.class);
        // Both conditions are needed: the stub must have opened a settlement, and the screen must
        // have drawn its barcode number.
        await(() -> openSettlementId() != null && text(screen(a), R.id.barcode_number).length() > 0);
        return a;
    }

    @Test
    public void paymentAfterPinShowsTheBarcodeAndBalanceAndMovesOnWhenSettled() {
        ModalActivity a = payAfterPin();
        String id = openSettlementId();
        // The barcode text starts with the first eight digits in two groups of four. For example,
        // an ID beginning "12345678" shows as "1234 5678".
        assertEquals(id.substring(0, 4) + " " + id.substring(4, 8), text(screen(a), R.id.barcode_number).substring(0, 9));
        // 3,000 is the stub's seed prepaid balance.
        assertTrue(text(screen(a), R.id.payment_method).contains("3,000"));

        // Settling 500 moves the screen on. The completion shows 500 yen and a balance of 3,000 −
        // 500 = 2,500.
        server.settle(MEMBER, id, 500);
        awaitScreen(a, PaymentCompleteFragment.class);
        await(() -> text(screen(a), R.id.payment_complete_amount_value).equals("500 yen"));
        assertTrue(text(screen(a), R.id.payment_complete_balance_value).contains("2,500"));
    }

    @Test
    public void aSettlementWithoutBalanceShowsTheAmountAndDashes() {
        ModalActivity a = payAfterPin();
        server.settle(MEMBER, openSettlementId(), 500);
        // With no balance on the stub, the completion shows dashes in place of a figure, but still
        // the amount.
        server.pay(MEMBER).remove("prepaidBalance");
        awaitScreen(a, PaymentCompleteFragment.class);
        await(() -> text(screen(a), R.id.payment_complete_amount_value).equals("500 yen"));
        assertTrue(text(screen(a), R.id.payment_complete_balance_value).contains("--"));
    }

    @Test
    public void anOpenSettlementClosesThePaymentAtTheCountdownEnd() {
        // A three-second countdown lets the test reach its end quickly.
        server.pay(MEMBER).addProperty("settlementSeconds", 3);
        ModalActivity a = open(PaymentFragment.class).get();
        await(a::isFinishing);
        // Once the countdown ends, the activity finishes with this result code. The settlement is
        // left in the "waiting" state on the stub.
        assertEquals(6, shadowOf(a).getResultCode());
        assertEquals("waiting", server.pay(MEMBER).getAsJsonArray("settlements").get(0).getAsJsonObject()
                .get("settlementStatus").getAsString());
    }

    @Test
    public void settlementSettingsShowTheMethodsAndSendAChange() {
        server.pay(MEMBER).addProperty("smsTelNo", "09011112222");
        ModalActivity a = open(SettlementSettingsFragment.class).get();
        // Waits for the settings to load before reading them.
        await(() -> text(screen(a), R.id.settlement_settings_auth_method).equals("PIN"));
        assertEquals("Prepaid", text(screen(a), R.id.settlement_settings_payment_method));
        // Changing the method goes through the PIN screen first.
        click(screen(a), R.id.settlement_settings_auth_button);
        awaitScreen(a, PinAuthenticationFragment.class);
        ((EditText) screen(a).getView().findViewById(R.id.pin_hidden_edit)).setText("123456");
        awaitScreen(a, AuthenticationSelectionFragment.class);
        await(() -> screen(a).getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        // The stub already holds a phone number, so choosing SMS goes straight to completion
        // without the registration screens.
        click(screen(a), R.id.authentication_sms_radio_button);
        click(screen(a), R.id.authentication_selection_complete_button);
        awaitScreen(a, AuthenticationCompleteFragment.class);
        assertEquals("SMS", server.pay(MEMBER).get("authMethod").getAsString());
    }

    @Test
    public void prepaidChargeShowsTheCardAndMovesOnWhenCharged() {
        ModalActivity a = open(PrepaidChargeFragment.class).get();
        await(() -> text(screen(a), R.id.payment_prepaid_balance).contains("3,000"));
        // The card number is shown in groups of four digits.
        assertEquals("9100 0000 0000 0017", text(screen(a), R.id.barcode_number));

        // A charge of 1,000 on the seed 3,000 gives 4,000 on the completion screen.
        server.chargePrepaid(MEMBER, 1000);
        awaitScreen(a, PrepaidChargeCompleteFragment.class);
        await(() -> text(screen(a), R.id.prepaid_charge_complete_current_balance_value).equals("4,000 yen"));
        assertEquals("1,000 yen", text(screen(a), R.id.prepaid_charge_complete_charge_amount_value));
        // The flag on the stub shows the app reported that the completion page was viewed.
        await(() -> server.pay(MEMBER).getAsJsonObject("lastCharge").get("completionPageView").getAsBoolean());
    }
}
