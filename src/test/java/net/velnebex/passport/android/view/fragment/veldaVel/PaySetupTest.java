/*
 * Drives the pay set-up screens inside modal activities against the stub server. Each test seeds
 * the stub's account or pay record, and sometimes the default shared preferences. It then clicks
 * or types through the screens and waits for the next screen or dialog. Afterwards it checks what
 * the stub recorded and what the app stored, including values it encrypts with AppUtils' cipher.
 * The helpers come from PayTestSupport. Its screen() idles the main looper before each lookup, so
 * results are read only after queued work has run.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import static net.velnebex.passport.android.view.fragment.veldaVel.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.OnRestartCloseModalActivity;
import net.velnebex.passport.android.VeldaVelActivity;
import net.velnebex.passport.android.dialog.*;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.veldaVel.biometrics.*;
import net.velnebex.passport.android.view.fragment.veldaVel.payment.PaymentFragment;
import net.velnebex.passport.android.view.fragment.veldaVel.pinInput.*;
import net.velnebex.passport.android.view.fragment.veldaVel.sms.*;
import net.velnebex.passport.android.view.fragment.webview.ExistMailWebViewFragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.text.SimpleDateFormat;
import java.util.*;

import stub.server.StubServer;

/** Pay terms, authentication method, PIN, biometrics and SMS set-up against the stub. */
@RunWith(RobolectricTestRunner.class)
public class PaySetupTest {
    /**
     * Stub backend, started with the seed member signed in before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean shows(ModalActivity a, Class<?> dialog) {
        // Copied into a new list so that addAll does not touch the manager's own list. The
        // screen's own manager is added because a dialog may be shown there rather than on the
        // activity.
        List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        all.addAll(screen(a).getFragmentManager().getFragments());
        for (Fragment f : all) if (dialog.isInstance(f)) return true;
        return false;
    }

    private static void pin(ModalActivity a, String digits) {
        ((EditText) screen(a).getView().findViewById(R.id.pin_hidden_edit)).setText(digits);
    }

    @Test
    public void appealRoutesByMailAddressMailAuthAndTerms() {
        // Three stub states give three routes: no mail address opens a list dialog, pending mail
        // authentication opens the mail web view in a separate activity, and finished
        // authentication opens the terms. Each state is set before a fresh activity is opened.
        server.account(MEMBER).addProperty("ecMailAddress", "");
        ModalActivity a = open(PaymentUseAppealFragment.class).get();
        click(screen(a), R.id.use_appeal_button);
        await(() -> shows(a, CustomTitleListDialogFragment.class));

        server.account(MEMBER).addProperty("ecMailAddress", "demo@example.com");
        server.pay(MEMBER).addProperty("mailAddressAuthStatus", "pending");
        ModalActivity b = open(PaymentUseAppealFragment.class).get();
        click(screen(b), R.id.use_appeal_button);
        // The mail route starts another activity instead of changing the screen, so the wait is on
        // the started intent.
        await(() -> shadowOf(b).peekNextStartedActivity() != null);
        Intent mail = shadowOf(b).getNextStartedActivity();
        assertEquals(OnRestartCloseModalActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals(ExistMailWebViewFragment.class, mail.getSerializableExtra("fragmentClass"));

        server.pay(MEMBER).addProperty("mailAddressAuthStatus", "done");
        ModalActivity c = open(PaymentUseAppealFragment.class).get();
        click(screen(c), R.id.use_appeal_button);
        awaitScreen(c, VeldaVelAgreementFragment.class);
    }

    @Test
    public void agreeingToTheTermsRegistersTheUuidAndStoresItEncrypted() {
        // Built directly because this launch needs the isNewDL extra, which open() does not add.
        // The assignment compiles only because VeldaVelActivity is a ModalActivity.
        ModalActivity a = Robolectric.buildActivity(VeldaVelActivity.class, new Intent(context(), VeldaVelActivity.class)
                .putExtra("fragmentClass", PaymentUseAppealFragment.class).putExtra("isNewDL", true)).setup().get();
        click(screen(a), R.id.use_appeal_button);
        awaitScreen(a, VeldaVelAgreementFragment.class);
        assertFalse(text(screen(a), R.id.terms_of_service).isEmpty());
        click(screen(a), R.id.checkBox_passport_pay_agreement);
        click(screen(a), R.id.button_agree);
        awaitScreen(a, AuthenticationSettingAppealFragment.class);
        String stored = PreferenceManager.getDefaultSharedPreferences(a).getString("payUUID", "");
        // The stored value decrypts to the stub's UUID, while the raw string differs from it.
        // Together these show the UUID is kept encrypted, not in plain text.
        assertEquals(server.pay(MEMBER).get("uuid").getAsString(), AppUtils.getCipher().decrypt(stored));
        assertNotEquals(stored, server.pay(MEMBER).get("uuid").getAsString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getString("payAcceptDate", "").isEmpty());
    }

    @Test
    public void uuidRegisteredOnAnotherDeviceIsRefused() {
        // The stub already holds a UUID from another device, so agreeing ends in an alert. Nothing
        // is stored locally.
        server.pay(MEMBER).addProperty("uuid", "OTHER-DEVICE");
        ModalActivity a = open(PaymentUseAppealFragment.class).get();
        click(screen(a), R.id.use_appeal_button);
        awaitScreen(a, VeldaVelAgreementFragment.class);
        click(screen(a), R.id.checkBox_passport_pay_agreement);
        click(screen(a), R.id.button_agree);
        await(() -> shows(a, AlertDialogFragment.class));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(a).getString("payUUID", ""));
    }

    @Test
    public void choosingPinStoresTheMethodAndThePinEncrypted() {
        // An empty method means the device is registered but has no authentication method chosen
        // yet.
        registerDevice(server, "");
        ModalActivity a = open(AuthenticationSelectionFragment.class).get();
        // The method choices cannot be used until the screen's loading view is gone.
        await(() -> screen(a).getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        click(screen(a), R.id.authentication_pin_radio_button);
        click(screen(a), R.id.authentication_selection_complete_button);
        awaitScreen(a, NewPinInputFragment.class);
        pin(a, "123456");
        awaitScreen(a, ConfirmPinInputFragment.class);
        pin(a, "654321");
        // A confirmation that does not match the first PIN shows an alert and leaves the stub's
        // method empty.
        await(() -> shows(a, AlertDialogFragment.class));
        assertEquals("", server.pay(MEMBER).get("authMethod").getAsString());
        // Retyped on the same confirmation screen, the matching PIN completes the set-up.
        pin(a, "123456");
        awaitScreen(a, AuthenticationCompleteFragment.class);
        assertEquals("PIN", server.pay(MEMBER).get("authMethod").getAsString());
        String stored = PreferenceManager.getDefaultSharedPreferences(a).getString("pinCode", "");
        assertEquals("123456", AppUtils.getCipher().decrypt(stored));
    }

    @Test
    public void pinAuthenticationLocksAfterFiveFailuresUntilTheUnlockTime() {
        registerDevice(server, "PIN");
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("pinCode", AppUtils.getCipher().encrypt("123456")).commit();
        ModalActivity a = open(PinAuthenticationFragment.class).get();
        // Five wrong PINs in a row lock the screen. The next assertions check that it stays on the
        // PIN screen with its input disabled.
        for (int i = 0; i < 5; i++) pin(a, "000000");
        assertTrue(screen(a) instanceof PinAuthenticationFragment);
        assertEquals(View.VISIBLE, screen(a).getView().findViewById(R.id.pin_input_lock_message).getVisibility());
        assertFalse(screen(a).getView().findViewById(R.id.pin_hidden_edit).isEnabled());
        // Each failed attempt is logged on the stub, so the fifth entry is index 4.
        await(() -> server.pay(MEMBER).getAsJsonArray("authLog").size() == 5);
        assertEquals("FAILURE", server.pay(MEMBER).getAsJsonArray("authLog").get(4).getAsJsonObject().get("authResult").getAsString());

        // A fresh screen opens still locked, so the lock outlasts the activity.
        ModalActivity again = open(PinAuthenticationFragment.class).get();
        assertFalse(screen(again).getView().findViewById(R.id.pin_hidden_edit).isEnabled());

        // An unlock time already passed lifts the lock. The right PIN then reaches the payment
        // screen and adds a sixth log entry.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("authUnlockDate", "20000101000000").commit();
        ModalActivity unlocked = open(PinAuthenticationFragment.class).get();
        pin(unlocked, "123456");
        awaitScreen(unlocked, PaymentFragment.class);
        await(() -> server.pay(MEMBER).getAsJsonArray("authLog").size() == 6);
    }

    @Test
    public void smsRegistrationSendsAndVerifiesTheCode() {
        registerDevice(server, "PIN");
        ModalActivity a = open(SmsAuthenticationRegistrationFragment.class).get();
        await(() -> screen(a).getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        click(screen(a), R.id.use_destination_tel_radio_button);
        click(screen(a), R.id.sms_authentication_register_next_button);
        awaitScreen(a, SmsAuthenticationRegistrationConfirmFragment.class);
        click(screen(a), R.id.sms_authentication_register_confirm_next_button);
        awaitScreen(a, SmsAuthenticationRegisterVerificationFragment.class);
        // The wait covers both the code the stub sent and the fragment's registrationCode field,
        // which is set once the send has come back.
        await(() -> server.smsCode(MEMBER) != null
                && !((SmsAuthenticationRegisterVerificationFragment) screen(a)).registrationCode.isEmpty());
        String code = server.smsCode(MEMBER);

        EditText edit = screen(a).getView().findViewById(R.id.authentication_code_edit);
        // Picks whichever of two codes differs from the real one, so this entry is always wrong.
        edit.setText(code.equals("111111") ? "222222" : "111111");
        click(screen(a), R.id.sms_authentication_register_verification_next_button);
        await(() -> shows(a, AlertDialogFragment.class));
        // A wrong code registers no number on the stub.
        assertEquals("", server.pay(MEMBER).get("smsTelNo").getAsString());

        edit.setText(code);
        click(screen(a), R.id.sms_authentication_register_verification_next_button);
        awaitScreen(a, AuthenticationCompleteFragment.class);
        assertEquals("SMS", server.pay(MEMBER).get("authMethod").getAsString());
        assertEquals("09012345678", server.pay(MEMBER).get("smsTelNo").getAsString());
    }

    @Test
    public void theEleventhSmsOfTheDayShowsTheLimitDialog() {
        registerDevice(server, "PIN");
        // Today's date with a count of 10 means the next send is the eleventh of the day.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("smsLastRequestDate", new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(new Date()))
                .putString("smsRequestExecCount", "10").commit();
        Intent intent = new Intent(context(), ModalActivity.class)
                .putExtra("fragmentClass", SmsAuthenticationRegisterVerificationFragment.class)
                .putExtra("isUseDeliveryTelNo", true).putExtra("telNo", "09012345678");
        // Opened straight on the verification screen, which sends a code as it opens. That send is
        // what hits the limit.
        ModalActivity a = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        await(() -> shows(a, SmsCodeSendLimitDialogFragment.class));
        // The stub received no send request.
        assertNull(server.smsCode(MEMBER));
    }

    @Test
    public void biometricsAreRegisteredThroughThePromptCallbacks() {
        registerDevice(server, "PIN");
        // A sensor with nothing enrolled: choosing biometrics opens the registration, whose Next sends the user to enrol.
        ShadowBiometricManager biometrics = Shadow.extract(context().getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        ModalActivity a = open(AuthenticationSelectionFragment.class).get();
        await(() -> screen(a).getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        click(screen(a), R.id.authentication_biometric_radio_button);
        click(screen(a), R.id.authentication_selection_complete_button);
        awaitScreen(a, RegisterBiometricsFragment.class);
        click(screen(a), R.id.register_biometrics_next_button);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // 0 equals BiometricManager.BIOMETRIC_SUCCESS, so the same Next now goes on to the
        // confirmation prompt.
        biometrics.setAuthenticatorType(0);
        click(screen(a), R.id.register_biometrics_next_button);
        awaitScreen(a, ConfirmBiometricsFragment.class);
        ((ConfirmBiometricsFragment) screen(a)).callback.onAuthenticationError(BiometricPrompt.ERROR_CANCELED, "canceled");
        awaitScreen(a, RegisterBiometricsFragment.class);

        click(screen(a), R.id.register_biometrics_next_button);
        awaitScreen(a, ConfirmBiometricsFragment.class);
        ((ConfirmBiometricsFragment) screen(a)).callback.onAuthenticationSucceeded(null);
        awaitScreen(a, AuthenticationCompleteFragment.class);
        assertEquals("BIO", server.pay(MEMBER).get("authMethod").getAsString());
    }
}
