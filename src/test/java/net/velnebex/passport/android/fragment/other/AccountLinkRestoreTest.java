/*
 * Tests linking an outside account to the member and restoring a member under Robolectric against
 * a stub server. The services covered are Google, Apple, LINE, Facebook, membership card, mail,
 * and the web login page's answers. Each test starts from ShopTestSupport.startSignedIn and reads
 * the default preferences, where the app keeps barcodeNo and app_auth_key. The results the login
 * SDKs would return are built by hand and handed to the screens' onActivityResult, receiveResult
 * or callback manager. A restore is checked by assertRestoredTo: the stored barcode and key must
 * match the server's member, the OK dialog is confirmed, and the screen must end with result 410.
 * Several tests close a screen before the server answers and then call awaitAnswersHandled, so a
 * late answer must not crash.
 */
package net.velnebex.passport.android.fragment.other;

import static app.api.request.ApiTestSupport.awaitAnswersHandled;
import static net.velnebex.passport.android.view.fragment.hamburger.SettingsScreensTest.await;
import static net.velnebex.passport.android.view.fragment.hamburger.SettingsScreensTest.find;
import static net.velnebex.passport.android.view.fragment.hamburger.SettingsScreensTest.idle;
import static net.velnebex.passport.android.view.fragment.hamburger.SettingsScreensTest.launch;
import static net.velnebex.passport.android.view.fragment.hamburger.SettingsScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginResult;

import app.api.auth.IdType;

import net.velnebex.passport.android.AgreementActivity;
import net.velnebex.passport.android.AppleLoginActivity;
import net.velnebex.passport.android.FaceBookLoginActivity;
import net.velnebex.passport.android.GoogleLoginActivity;
import net.velnebex.passport.android.IntroductionActivity;
import net.velnebex.passport.android.LineLoginActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.dialog.RestoreOnlyDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.apple.AppleLinkFragment;
import net.velnebex.passport.android.view.fragment.apple.AppleRestoreFragment;
import net.velnebex.passport.android.view.fragment.facebook.FaceBookLinkFragment;
import net.velnebex.passport.android.view.fragment.facebook.FaceBookRestoreFragment;
import net.velnebex.passport.android.view.fragment.google.GoogleLinkFragment;
import net.velnebex.passport.android.view.fragment.google.GoogleRestoreFragment;
import net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport;
import net.velnebex.passport.android.view.viewutil.CustomEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import stub.server.StubServer;

/** Account link settings and account restore (Google, Apple, LINE, Facebook, card, mail) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLinkRestoreTest {
    /**
     * MEMBER is the barcode the preferences hold at the start, as the unknown-account test checks.
     * Outside account ids are put on OTHER so that Google, Apple, LINE, Facebook and web restores
     * land on it. Card and mail restores sign in as OTHER first and restore back to MEMBER.
     */
    static final String MEMBER = "2000000000000017", OTHER = "2000000000000024";
    private StubServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The server is stopped in tearDown, so each test gets fresh member data.
        server = ShopTestSupport.startSignedIn();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The result intent Google sign-in returns for an account with this id token. */
    static Intent googleResult(String idToken) throws Exception {
        // The account JSON carries the given id token as tokenId. The tests compare that token
        // with the googleId the server stores, so the token both picks the account and is what
        // gets linked.
        return new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount",
                GoogleSignInAccount.zab("{\"id\":\"g1\",\"tokenId\":\"" + idToken + "\",\"expirationTime\":9999999999,"
                        + "\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[]}"));
    }

    /** Taps the Google sign-in button (its inner button carries the click). */
    static void signIn(android.view.View button) {
        ((android.view.ViewGroup) button).getChildAt(0).performClick();
    }

    /**
     * The activity is built from the intent the previous screen started, so its processing-type
     * extra picks whether the link or the restore fragment is shown. find then returns that
     * fragment.
     */
    static <T extends Fragment> T loginScreen(Class<? extends Activity> type, Intent started, Class<T> screen) {
        return find((androidx.fragment.app.FragmentActivity) Robolectric.buildActivity(type, started).setup().get(), screen);
    }

    @Test
    public void googleLinkThenConfirmedUnlinkFromLinkSettings() throws Exception {
        ModalActivity modal = open(SignUpSettingsFragment.class);
        SignUpSettingsFragment settings = find(modal, SignUpSettingsFragment.class);
        Button google = settings.rootView.findViewById(R.id.google_login_button);
        google.performClick();
        Intent started = shadowOf(modal).getNextStartedActivity();
        // 1 is the googleProcessingType the link screens are opened with in this file. The restore
        // screen is opened with 2.
        assertEquals(1, started.getIntExtra("googleProcessingType", 0));
        GoogleLinkFragment link = loginScreen(GoogleLoginActivity.class, started, GoogleLinkFragment.class);
        // The user's tap is replayed before the sign-in result is delivered, in the same order as
        // on a phone.
        signIn(link.signInButton);
        link.onActivityResult(0, Activity.RESULT_OK, googleResult("google-token-1"));
        await(() -> "google-token-1".equals(account(MEMBER).get("googleId").getAsString()));

        // onStart is called by hand, in place of the return from the login screen, so the settings
        // read the link state again. The button must then read as unlink.
        settings.onStart(); // back from the login screen: the link state is read again
        await(() -> google.getText().toString().equals(settings.getString(R.string.unlink_button)));
        google.performClick();
        idle();
        // Unlinking asks for confirmation first. Only the positive button sends the unlink, after
        // which googleId is empty on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> account(MEMBER).get("googleId").getAsString().isEmpty());
    }

    @Test
    public void appleLinkGoesThroughItsWebFlow() {
        AppleLoginActivity activity = Robolectric.buildActivity(AppleLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppleLoginActivity.class).putExtra("googleProcessingType", 1)).setup().get();
        AppleLinkFragment link = find(activity, AppleLinkFragment.class);
        link.loginButton.performClick();
        // The Apple sign-in page is opened in a web view activity for result. Its URL carries the
        // current member's barcode as state.
        String url = shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("WEB_VIEW_URL");
        assertTrue(url.contains("state=" + MEMBER));
        // The web view's answer is replayed with request code 1, result code 1004 and the id
        // token. The token must then appear as the member's appleId.
        link.onActivityResult(1, 1004, new Intent().putExtra("id_token", "apple-token-1"));
        await(() -> "apple-token-1".equals(account(MEMBER).get("appleId").getAsString()));
    }

    @Test
    public void googleRestoreReplacesTheMemberAndReturns410() throws Exception {
        // Giving OTHER this Google id is what makes the restore find OTHER instead of the
        // signed-in member.
        account(OTHER).addProperty("googleId", "google-token-2");
        ModalActivity modal = open(RestoreIDFragment.class);
        RestoreIDFragment menu = find(modal, RestoreIDFragment.class);
        menu.rootView.findViewById(R.id.google_restore_button).performClick();
        Intent started = shadowOf(modal).getNextStartedActivityForResult().intent;
        GoogleRestoreFragment google = loginScreen(GoogleLoginActivity.class, started, GoogleRestoreFragment.class);
        signIn(google.getView().findViewById(R.id.login_button));
        google.onActivityResult(0, Activity.RESULT_OK, googleResult("google-token-2"));
        assertRestoredTo(OTHER, google.getActivity());
        // The login screen's 410 is handed back to the modal, which must end with the same code
        // for the screen that opened it.
        shadowOf(modal).receiveResult(started, 410, new Intent());
        assertEquals(410, shadowOf(modal).getResultCode());
    }

    @Test
    public void appleRestoreReplacesTheMemberAndReturns410() {
        account(OTHER).addProperty("appleId", "apple-token-2");
        ModalActivity modal = open(RestoreIDFragment.class);
        find(modal, RestoreIDFragment.class).rootView.findViewById(R.id.apple_restore_button).performClick();
        Intent started = shadowOf(modal).getNextStartedActivityForResult().intent;
        AppleRestoreFragment apple = loginScreen(AppleLoginActivity.class, started, AppleRestoreFragment.class);
        apple.onActivityResult(1, 1004, new Intent().putExtra("id_token", "apple-token-2"));
        assertRestoredTo(OTHER, apple.getActivity());
        shadowOf(modal).receiveResult(started, 410, new Intent());
        assertEquals(410, shadowOf(modal).getResultCode());
    }

    @Test
    public void lineRestoreFetchesTheMidAndReplacesTheMember() {
        account(OTHER).addProperty("mid", "u0000000000000000000000000000001");
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class)
                .putExtra("fragmentClass", RestoreIDFragment.class).putExtra("restoreLine", true)).setup().get();
        Intent started = shadowOf(modal).getNextStartedActivityForResult().intent;
        LineLoginActivity line = Robolectric.buildActivity(LineLoginActivity.class, started).setup().get();
        // The result the LINE SDK's login screen returns for the user holding this access token.
        LineLoginResult login = new LineLoginResult.Builder().responseCode(LineApiResponseCode.SUCCESS)
                .lineProfile(new LineProfile("U1", "LINE user", null, null))
                .lineCredential(new LineCredential(new LineAccessToken("line-token-1", 0, 0), Collections.emptyList())).build();
        // LineLoginActivity starts the SDK's login for result. The test answers that request with
        // the built result under the "line_login_result" extra.
        shadowOf(line).receiveResult(shadowOf(line).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("line_login_result", login));
        // The login screen finishes only after the restore is done. Its result code and intent are
        // then relayed to the modal, as the system would.
        await(line::isFinishing);
        shadowOf(modal).receiveResult(started, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        assertRestoredTo(OTHER, modal);
    }

    @Test
    public void snsRestorePageAnswerWithAnEmptyFieldStillRestores() {
        account(OTHER).addProperty("googleId", "google-token-2");
        ModalActivity modal = open(RestoreSNSFragment.class);
        RestoreSNSFragment sns = find(modal, RestoreSNSFragment.class);
        android.webkit.WebViewClient web = shadowOf(sns.webView).getWebViewClient();
        assertTrue(web.shouldOverrideUrlLoading(sns.webView,
                "mujipassport://restore?barcodeNo=&restoreType=google&restoreId=google-token-2&restoreKey=key"));
        assertRestoredTo(OTHER, modal);
    }

    @Test
    public void unknownGoogleAccountShowsTheErrorAndKeepsTheMember() throws Exception {
        GoogleRestoreFragment google = loginScreen(GoogleLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoogleLoginActivity.class).putExtra("googleProcessingType", 2), GoogleRestoreFragment.class);
        signIn(google.getView().findViewById(R.id.login_button));
        google.onActivityResult(0, Activity.RESULT_OK, googleResult("unknown-token"));
        // No member holds this token, so an error dialog appears while barcodeNo and app_auth_key
        // keep their starting values.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(MEMBER, prefs.getString("barcodeNo", ""));
        assertEquals("stub-member-key-0001", prefs.getString("app_auth_key", ""));
    }

    @Test
    public void cardRestoreChecksTheLengthAndRestores() {
        signInAs(OTHER);
        ModalActivity modal = open(RestoreCardFragment.class);
        RestoreCardFragment card = find(modal, RestoreCardFragment.class);
        CustomEditText id = card.rootView.findViewById(R.id.restore_muji_card_id_edit);
        // DatePicker months count from zero, so month 0 sets the birth date to 1 January 1990.
        card.onDateSet(null, 1990, 0, 1);
        id.setText("12345678123");
        // The card number must have twelve digits. Eleven leave the button disabled and twelve
        // enable it.
        assertFalse(card.restoreButton.isEnabled()); // 11 digits are refused
        id.setText("123456781234");
        assertTrue(card.restoreButton.isEnabled());
        card.restoreButton.performClick();
        assertRestoredTo(MEMBER, modal);
    }

    @Test
    public void mailRestoreReplacesTheMember() {
        signInAs(OTHER);
        ModalActivity modal = open(RestoreMailFragment.class);
        RestoreMailFragment mail = find(modal, RestoreMailFragment.class);
        mail.mailInput.setText("demo@example.com");
        mail.passwordInput.setText("password1");
        mail.restoreButton.performClick();
        assertRestoredTo(MEMBER, modal);
    }

    private void signInAs(String member) {
        // The server's authKey for the member is stored next to the barcode, so the app's requests
        // are sent as that member.
        prefs.edit().putString("barcodeNo", member).putString("app_auth_key", server.member(member).get("authKey").getAsString()).commit();
    }

    @Test
    public void introductionRestoreDialogRestoresByBarcodeAndPin() {
        signInAs(OTHER);
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        RestoreOnlyDialogFragment dialog = new RestoreOnlyDialogFragment();
        android.os.Bundle args = new android.os.Bundle();
        // The dialog reads its restore type from the "restoreType" argument. With BARCODE it asks
        // for a card number and a PIN.
        args.putSerializable("restoreType", IdType.BARCODE);
        dialog.setArguments(args);
        dialog.show(intro.getSupportFragmentManager(), "RestoreOnlyDialogFragment");
        idle();
        ((TextView) dialog.dialogView.findViewById(R.id.settingsRestoreIdInput)).setText(MEMBER);
        ((TextView) dialog.dialogView.findViewById(R.id.settingsRestorePinInput)).setText("1234");
        dialog.restoreButton.performClick();
        // Both the new barcode and the OK dialog are awaited, since the preferences can change
        // before the dialog is shown.
        await(() -> MEMBER.equals(prefs.getString("barcodeNo", "")) && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("stub-member-key-0001", prefs.getString("app_auth_key", ""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the restore from the introduction starts the terms screen next.
        assertEquals(AgreementActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for the restore's OK dialog, confirms it and checks the stored member and the 410 result. */
    private void assertRestoredTo(String member, Activity activity) {
        // The wait also needs the dialog to be showing, so that a dialog left over from an earlier
        // step is not confirmed by mistake.
        await(() -> member.equals(prefs.getString("barcodeNo", "")) && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(server.member(member).get("authKey").getAsString(), prefs.getString("app_auth_key", ""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the OK dialog sets result 410 on the screen that did the restore.
        assertEquals(410, shadowOf(activity).getResultCode());
    }

    /** Hands the Facebook login result for this user to the screen's callback manager, as the SDK's login screen does. */
    static void facebookLogin(com.facebook.CallbackManager callbacks, String userId) {
        // The token's user id is what the app sends, so the tests check it as facebookId on the
        // server.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), userId, Collections.singleton("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, Collections.singleton("email"),
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-1");
        // The request code is the SDK's Login offset, so the callback manager passes the result to
        // the login callback the fragment registered.
        callbacks.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra(com.facebook.login.LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, token)));
    }

    @Test
    public void facebookScreensLinkAndRestoreInTheirActivity() {
        // The SDK is given the app id from resources and a client token, then initialized, before
        // any Facebook screen or token is built.
        FacebookSdk.setApplicationId(RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id));
        FacebookSdk.setClientToken("stub-client-token");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceBookLoginActivity.class);
        FaceBookLinkFragment link = loginScreen(FaceBookLoginActivity.class, new Intent(intent).putExtra("faceBookProcessingType", 1), FaceBookLinkFragment.class);
        facebookLogin(link.callbackManager, "fb-user-1");
        await(() -> "fb-user-1".equals(account(MEMBER).get("facebookId").getAsString()));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The link's dialog is cleared so that the restore's OK dialog is the latest one when
        // assertRestoredTo looks for it.
        ShadowAlertDialog.reset();

        account(OTHER).addProperty("facebookId", "fb-user-2");
        FaceBookRestoreFragment restore = loginScreen(FaceBookLoginActivity.class, new Intent(intent).putExtra("faceBookProcessingType", 2), FaceBookRestoreFragment.class);
        facebookLogin(restore.callbackManager, "fb-user-2");
        assertRestoredTo(OTHER, restore.getActivity());
    }

    @Test
    public void webLoginAnswersShowLinkedAlreadyAndDisconnectTheNetAccount() {
        // The auto-login date is stored so that the disconnect answer below can be seen removing
        // it.
        prefs.edit().putString("last_date_auto_login", "20261201").commit();
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class)
                .putExtra("fragmentClass", LoginFragment.class).putExtra("login_type", 6)).setup().get();
        LoginFragment login = find(modal, LoginFragment.class);
        android.webkit.WebViewClient web = shadowOf(login.webView).getWebViewClient();
        // linked_already=net shows the already-connected message. Its positive button opens the
        // help page, passed in the "url" extra ending in /web/show_help.
        assertTrue(web.shouldOverrideUrlLoading(login.webView, "mujipassport://login?linked_already=net"));
        idle();
        assertEquals(login.getString(R.string.settings_connect_already), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(modal).getNextStartedActivity().getExtras().getString("url").endsWith("/web/show_help"));

        // netaccount=disconnect removes last_date_auto_login and finishes the modal.
        assertTrue(web.shouldOverrideUrlLoading(login.webView, "mujipassport://login?netaccount=disconnect"));
        assertFalse(prefs.contains("last_date_auto_login"));
        assertTrue(modal.isFinishing());
    }

    private JsonObject account(String member) {
        return server.member(member).getAsJsonObject("account");
    }

    /**
     * Opens the Google screen in link mode (googleProcessingType 1) and takes it through setup.
     */
    private static ActivityController<GoogleLoginActivity> googleLinkScreen() {
        return Robolectric.buildActivity(GoogleLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoogleLoginActivity.class).putExtra("googleProcessingType", 1)).setup();
    }

    @Test
    public void webLoginDoneAfterTheScreenIsClosedIsDroppedWithoutACrash() {
        ActivityController<ModalActivity> modal = Robolectric.buildActivity(ModalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class)
                        .putExtra("fragmentClass", LoginFragment.class).putExtra("login_type", 2)).setup();
        LoginFragment login = find(modal.get(), LoginFragment.class);
        // login_done is taken over by the client. The screen is then destroyed, and seven seconds
        // of the main looper's delayed work run with no screen left; the test passes if nothing
        // throws.
        assertTrue(shadowOf(login.webView).getWebViewClient().shouldOverrideUrlLoading(login.webView, "mujipassport://login?login_done=sns"));
        modal.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    @Test
    public void unlinkAnsweredAfterTheLinkSettingsAreClosedIsDroppedWithoutACrash() {
        account(MEMBER).addProperty("googleId", "google-token-1");
        ActivityController<ModalActivity> modal = launch(SignUpSettingsFragment.class);
        SignUpSettingsFragment settings = find(modal.get(), SignUpSettingsFragment.class);
        Button google = settings.rootView.findViewById(R.id.google_login_button);
        // The member starts with a Google id, so the button must show unlink before it can be
        // pressed.
        await(() -> google.getText().toString().equals(settings.getString(R.string.unlink_button)));
        google.performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the dialog hands the tap on; the unlink is sent
        modal.pause().stop().destroy();
        // The unlink still reaches the server after the screen is gone. awaitAnswersHandled then
        // lets its answer be processed.
        await(() -> account(MEMBER).get("googleId").getAsString().isEmpty());
        awaitAnswersHandled();
    }

    @Test
    public void googleAccountChosenWhileTheLinkScreenIsRecreatedStillLinks() throws Exception {
        ActivityController<GoogleLoginActivity> login = googleLinkScreen();
        signIn(find(login.get(), GoogleLinkFragment.class).signInButton);
        // The chooser request is kept so its result can be delivered to the recreated activity.
        Intent chooser = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        login.recreate(); // the screen rotates while the account chooser is open
        // The result goes to the recreated screen, and the link must still reach the server.
        shadowOf(login.get()).receiveResult(chooser, Activity.RESULT_OK, googleResult("google-token-1"));
        await(() -> "google-token-1".equals(account(MEMBER).get("googleId").getAsString()));
    }

    @Test
    public void googleLinkAnsweredAfterTheScreenIsClosedIsDroppedWithoutACrash() throws Exception {
        ActivityController<GoogleLoginActivity> login = googleLinkScreen();
        GoogleLinkFragment link = find(login.get(), GoogleLinkFragment.class);
        signIn(link.signInButton);
        link.onActivityResult(0, Activity.RESULT_OK, googleResult("google-token-1"));
        // The screen is destroyed right after the result, so the link answer arrives with no
        // screen, while the link itself must still be stored.
        login.pause().stop().destroy();
        await(() -> "google-token-1".equals(account(MEMBER).get("googleId").getAsString()));
        awaitAnswersHandled();
    }

    /** The card restore screen, its restore sent for the seed member's card. */
    private ActivityController<ModalActivity> cardRestoreSent() {
        // Signing in as OTHER makes the card restore move the app to MEMBER.
        signInAs(OTHER);
        ActivityController<ModalActivity> modal = launch(RestoreCardFragment.class);
        RestoreCardFragment card = find(modal.get(), RestoreCardFragment.class);
        // The birth date and a twelve-digit number are set so the restore button is enabled before
        // it is pressed.
        card.onDateSet(null, 1990, 0, 1);
        ((CustomEditText) card.rootView.findViewById(R.id.restore_muji_card_id_edit)).setText("123456781234");
        card.restoreButton.performClick();
        return modal;
    }

    @Test
    public void cardRestoreAnsweredAfterTheScreenIsClosedIsDroppedWithoutACrash() {
        ActivityController<ModalActivity> modal = cardRestoreSent();
        // Closing right after the tap leaves the restore answer to arrive with no screen.
        // awaitAnswersHandled lets it be processed.
        modal.pause().stop().destroy();
        awaitAnswersHandled();
    }

    @Test
    public void cardRestoreRegistrationAnsweredAfterTheScreenIsClosedIsDroppedWithoutACrash() {
        // Without a device_token on MEMBER, the restore is followed by a second request that sends
        // one. That request is answered after the screen is closed.
        account(MEMBER).remove("device_token");
        ActivityController<ModalActivity> modal = cardRestoreSent();
        // The restore has to land before the screen is closed, so that only the registration
        // answer arrives late.
        await(() -> MEMBER.equals(prefs.getString("barcodeNo", "")));
        modal.pause().stop().destroy();
        await(() -> account(MEMBER).has("device_token")); // the restored member's device token is sent
        awaitAnswersHandled();
    }
}
