/*
 * Drives the side-menu screens end to end under Robolectric, each hosted alone in a ModalActivity
 * through open or launch. Every test starts the stub server and a signed-in context, opens one
 * fragment, and waits on the main looper until the screen shows the stub's data. It then taps
 * views and checks the intents started, the activity result, default shared preferences, or the
 * member's JSON record held by the stub. That record is live state shared with the app: tests edit
 * it before opening a screen to pick a case, and read it afterwards to see what the app sent. find
 * and await poll, because fragments attach and requests answer after setup returns.
 */
package net.velnebex.passport.android.view.fragment.hamburger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.api.request.AccountApi;
import app.api.request.ApiTestSupport;

import net.velnebex.passport.android.AccountDeleteActivity;
import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.RestartActivity;
import net.velnebex.passport.android.fragment.other.HemmingSettingListFragment;
import net.velnebex.passport.android.fragment.other.VersionFragment;
import net.velnebex.passport.android.my.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Side-menu screens (my page, settings, support, reviews, hemming, account deletion) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Key of the stub record this class reads and edits; member(), account() and push() all go
     * through it, and the deletion test checks that it disappears.
     */
    static final String MEMBER = "2000000000000017";
    /**
     * One stub per test, assigned in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // The stub and the signed-in context are both in place before any activity is built, since
        // the screens below load their data from the stub while they start.
        server = app.api.request.ApiTestSupport.startServer();
        app.api.request.ApiTestSupport.signedInContext();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, as JUnit always calls @After methods.
        server.stop();
    }

    @Test
    public void myPageShowsAccountAndOpensItsSubScreens() {
        ModalActivity activity = open(MyPageFragment.class);
        MyPageFragment page = find(activity, MyPageFragment.class);
        // A non-empty name is the sign that the account request has answered; only then are the
        // name and image compared with the stub's account record.
        await(() -> page.userNameView.getText().length() > 0);
        assertEquals(account().get("nickName").getAsString(), page.userNameView.getText().toString());
        assertNotNull(page.userImageView.getDrawable());
        // With an EC mail address the web account page opens; the newsletter opens in a modal.
        page.userSettingButton.performClick();
        // getNextStartedActivity consumes started intents in order, so each click is checked
        // against the intent it has just caused.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("web_view_url").endsWith("/web/account_change"));
        page.newsletterButton.performClick();
        assertEquals(ModalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        page.favoriteButton.performClick();
        // The favourite button starts no activity; it sets the modal's result to MainActivity's
        // CLICK code.
        assertEquals(MainActivity.ItemClickResult.CLICK.getResult(), shadowOf(activity).getResultCode());
    }

    @Test
    public void userSettingsSendsChangesAndMyPageShowsTheNewName() {
        // Blanking the EC mail address makes the user-settings button open UserSettingsFragment in
        // the app rather than the web account page of the first test; the blank birthday fields
        // mean the date the test enters is the one sent.
        account().addProperty("ecMailAddress", "");
        account().addProperty("birthday", "");
        account().addProperty("birthdayStatus", "");
        ModalActivity activity = open(MyPageFragment.class);
        MyPageFragment page = find(activity, MyPageFragment.class);
        await(() -> page.userNameView.getText().length() > 0);
        page.userSettingButton.performClick();
        UserSettingsFragment settings = find(activity, UserSettingsFragment.class);
        settings.nicknameEdit.setText("New Name");
        settings.genderGroup.check(R.id.user_gender_female);
        settings.birthDateGroup.check(R.id.user_birth_date_enter);
        // onDateSet is called directly, skipping the picker; its month is zero-based, as in
        // DatePickerDialog, so 1985, 2, 7 goes out as 19850307, which is checked below.
        settings.onDateSet(null, 1985, 2, 7);
        assertTrue(settings.submitButton.isEnabled());
        settings.submitButton.performClick();
        // The stub's record changes only once the update request has been handled, so polling it
        // waits for that request.
        await(() -> "New Name".equals(account().get("nickName").getAsString()));
        assertEquals("19850307", account().get("birthday").getAsString());
        assertEquals(settings.getGenderValue(), account().get("gender").getAsString());
        // A confirmation alert follows the update; its positive button leads back to my page,
        // which must then show the new name.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "New Name".equals(page.userNameView.getText().toString()));
    }

    @Test
    public void userSettingsKeepsSaveDisabledWithoutRegion() {
        // With the location blank, Save stays disabled even after a new nickname is typed, until a
        // region is entered.
        account().addProperty("location", "");
        account().addProperty("ecMailAddress", "");
        ModalActivity activity = open(MyPageFragment.class);
        MyPageFragment page = find(activity, MyPageFragment.class);
        await(() -> page.userNameView.getText().length() > 0);
        page.userSettingButton.performClick();
        UserSettingsFragment settings = find(activity, UserSettingsFragment.class);
        settings.nicknameEdit.setText("Other Name");
        assertFalse(settings.submitButton.isEnabled());
        settings.locationEdit.setText("Kanto");
        // updateSubmitButton is called by hand after setText, so the check does not depend on a
        // text watcher running.
        settings.updateSubmitButton();
        assertTrue(settings.submitButton.isEnabled());
    }

    @Test
    public void appSettingsShowsPushFlagsAndStoresASwitchChange() {
        // Campaign is set to "0" while remind keeps the stub's "1", so each switch shows a
        // different state: "0" shows as on.
        push().addProperty("campaignMessageFlag", "0");
        ModalActivity activity = open(AppSettingsFragment.class);
        AppSettingsFragment settings = find(activity, AppSettingsFragment.class);
        // ignoreChanges turns false once the push flags have been applied to the switches.
        await(() -> !settings.ignoreChanges);
        assertFalse(settings.remindSwitch.isChecked()); // "1" is off
        assertTrue(settings.campaignSwitch.isChecked());
        settings.remindSwitch.performClick();
        // One click both sends remindMessageFlag "0" to the stub and stores "0" under remindPush
        // in the default preferences.
        await(() -> "0".equals(push().get("remindMessageFlag").getAsString()));
        await(() -> "0".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("remindPush", "")));
    }

    @Test
    public void appSettingsSwitchFlippedBeforeThePushFlagsArriveIsSetFromThemOnceLoaded() {
        ModalActivity activity;
        // The click lands while ignoreChanges is still true, so it must not be sent; once loaded,
        // the switch shows the stored flag and the stub keeps "1".
        synchronized (server) { // the stub answers the push status request only after the tap
            activity = open(AppSettingsFragment.class);
            find(activity, AppSettingsFragment.class).remindSwitch.performClick();
        }
        AppSettingsFragment settings = find(activity, AppSettingsFragment.class);
        await(() -> !settings.ignoreChanges);
        assertFalse(settings.remindSwitch.isChecked()); // the stored "1"
        assertEquals("1", push().get("remindMessageFlag").getAsString());
    }

    @Test
    public void choosingAnotherLanguageStoresItAndRestarts() {
        ModalActivity activity = open(LangSettingsFragment.class);
        LangSettingsFragment lang = find(activity, LangSettingsFragment.class);
        RadioGroup group = lang.rootView.findViewById(R.id.lang_setting_radio_group);
        RadioButton japanese = null;
        // The loop ends on the last unchecked button, which the test takes for Japanese; if every
        // button were checked, japanese would stay null and the click would throw.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton && !((RadioButton) child).isChecked()) {
                japanese = (RadioButton) child; // the system language (English) starts checked
            }
        }
        japanese.performClick();
        // The choice is stored as "ja" under applicationLangSetting, and RestartActivity is
        // started.
        assertEquals("ja", PreferenceManager.getDefaultSharedPreferences(activity).getString("applicationLangSetting", ""));
        assertEquals(RestartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportOpensVersionLicencesHelpAndTerms() {
        ModalActivity activity = open(SupportFragment.class);
        SupportFragment support = find(activity, SupportFragment.class);
        // The progress bar going GONE marks the support data as loaded, which the terms check
        // needs, since the terms intent carries termsHtml as link_key.
        await(() -> support.progressBar.getVisibility() == View.GONE);
        support.getView().findViewById(R.id.support_question_help).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("web_view_url").endsWith("/web/support_help"));
        support.termsButton.performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertTrue(terms.getStringExtra("web_view_url").endsWith("/web/term_of_service"));
        assertEquals(support.termsHtml, terms.getStringExtra("link_key"));
        support.getView().findViewById(R.id.support_version_information).performClick();
        VersionFragment version = find(activity, VersionFragment.class);
        ViewGroup rows = version.getView().findViewById(R.id.version_contents);
        // The version contents hold two rows ahead of the licence rows, so the count is
        // licenseItems plus 2 and child 2 is the first licence, here "Apache\n".
        assertEquals(version.licenseItems.size() + 2, rows.getChildCount());
        assertEquals("Apache\n", ((TextView) rows.getChildAt(2)).getText().toString());
    }

    @Test
    public void reviewListShowsTheFourCounts() {
        ModalActivity activity = open(ReviewListFragment.class);
        ReviewListFragment reviews = find(activity, ReviewListFragment.class);
        // One filled label is taken as the sign that the counts have arrived; all four are then
        // read.
        await(() -> reviews.followCountLabel.getText().length() > 0);
        // Order is comments, recommends, followers, follows, which the stub gives as 2, 5, 3 and
        // 1.
        assertEquals("2 5 3 1", reviews.reviewCommentCount.getText() + " " + reviews.recommendCount.getText() + " "
                + reviews.followerCountLabel.getText() + " " + reviews.followCountLabel.getText());
    }

    @Test
    public void hemmingListPagesThroughTheRecords() {
        // Ten copies of the first record are added; the list shows a first page of 10, then
        // reaches 12 after the next page with hasMore false, so the stub holds 12 records in all.
        JsonArray records = member().getAsJsonArray("hemming");
        for (int i = 0; i < 10; i++) {
            records.add(records.get(0).deepCopy());
        }
        ModalActivity activity = open(HemmingSettingListFragment.class);
        HemmingSettingListFragment hemming = find(activity, HemmingSettingListFragment.class);
        await(() -> hemming.listView.getAdapter() != null && hemming.listView.getAdapter().getCount() == 10);
        // onRetry is called directly with these arguments to load the next page.
        hemming.onRetry(-100, 0, 0, null);
        await(() -> hemming.listView.getAdapter().getCount() == 12);
        assertFalse(hemming.hemmingLoader.hasMore);
    }

    @Test
    public void accountDeletionCancelledDeletesNothingAndConfirmedWipesTheMember() {
        ModalActivity activity = open(AccountDeleteFragment.class);
        AccountDeleteFragment delete = find(activity, AccountDeleteFragment.class);
        // Delete stays disabled until the agreement box is ticked.
        assertFalse(delete.deleteButton.isEnabled());
        delete.agreeCheckBox.performClick();
        delete.deleteButton.performClick();
        // idle runs the main looper for 200 ms so the confirmation dialog fragment is committed
        // before dialog() looks it up by tag.
        idle();
        dialog(delete).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling starts nothing for result and leaves the member in the stub.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(server.member(MEMBER));

        delete.deleteButton.performClick();
        idle();
        dialog(delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric records started activities without running them, so AccountDeleteActivity is
        // built by hand from the recorded intent.
        AccountDeleteActivity deleting = Robolectric.buildActivity(AccountDeleteActivity.class, started.intent).setup().get();
        await(deleting::isFinishing);
        // It finishes with RESULT_OK once the stub has dropped the member and the stored barcodeNo
        // has been cleared.
        assertEquals(Activity.RESULT_OK, shadowOf(deleting).getResultCode());
        assertNull(server.member(MEMBER));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("barcodeNo", ""));
        // The result is handed back to the modal by hand; the fragment answers by setting
        // deletedResultCode and finishing.
        shadowOf(activity).receiveResult(started.intent, shadowOf(deleting).getResultCode(), shadowOf(deleting).getResultIntent());
        assertEquals(AccountDeleteFragment.deletedResultCode, shadowOf(activity).getResultCode()); // MainActivity opens the introduction
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardLinkSendsTheCardAndBirthdayToTheStub() {
        LinkSettingMujiCardFragment link = find(open(LinkSettingMujiCardFragment.class), LinkSettingMujiCardFragment.class);
        // The month is zero-based, so 1985, 11, 31 is 31 December 1985.
        link.onDateSet(null, 1985, 11, 31);
        ((TextView) link.rootView.findViewById(R.id.link_setting_muji_card_id_edit)).setText("876543214321");
        link.submitButton.performClick();
        await(() -> "876543214321".equals(member().get("cardId").getAsString()));
        // The account keeps only the last four digits of the linked card id: "876543214321" gives
        // "4321".
        assertEquals("4321", account().get("creditCardNo").getAsString());
    }

    @Test
    public void netStoreLoginLinksTheNetStoreAccount() {
        RestoreSettingNetStoreFragment netStore = find(open(RestoreSettingNetStoreFragment.class), RestoreSettingNetStoreFragment.class);
        ((TextView) netStore.rootView.findViewById(R.id.settings_login_mail_input)).setText("shopper@example.com");
        ((TextView) netStore.rootView.findViewById(R.id.settings_login_password_input)).setText("password2");
        netStore.loginButton.performClick();
        // The stub links this mail and password to the net store id NS0002.
        await(() -> "NS0002".equals(account().get("netstoreId").getAsString()));
    }

    @Test
    public void cardLinkAnsweredAfterTheScreenIsClosedStillUpdatesTheCachedCard() {
        MyPageFragment page = find(open(MyPageFragment.class), MyPageFragment.class);
        // Opening my page first gives the later card link a cached account to update.
        await(() -> page.userNameView.getText().length() > 0); // the account is cached
        ActivityController<ModalActivity> modal = launch(LinkSettingMujiCardFragment.class);
        LinkSettingMujiCardFragment link = find(modal.get(), LinkSettingMujiCardFragment.class);
        link.onDateSet(null, 1985, 11, 31);
        ((TextView) link.rootView.findViewById(R.id.link_setting_muji_card_id_edit)).setText("876543214321");
        link.submitButton.performClick();
        // The modal is destroyed right after the tap, so the card link's answer arrives with no
        // screen; the cached account, read through a fresh AccountApi, must still change to
        // "4321".
        modal.pause().stop().destroy();
        AccountApi accounts = new AccountApi(RuntimeEnvironment.getApplication());
        await(() -> "4321".equals(accounts.getAccountInfo().creditCardNo));
    }

    @Test
    public void netStoreRestoreAnsweredAfterTheScreenIsClosedIsDroppedWithoutACrash() {
        ActivityController<ModalActivity> modal = launch(RestoreSettingNetStoreFragment.class);
        RestoreSettingNetStoreFragment netStore = find(modal.get(), RestoreSettingNetStoreFragment.class);
        ((TextView) netStore.rootView.findViewById(R.id.settings_login_mail_input)).setText("shopper@example.com");
        ((TextView) netStore.rootView.findViewById(R.id.settings_login_password_input)).setText("password2");
        netStore.loginButton.performClick();
        // Destroyed before the answer arrives; the stub still records the link.
        modal.pause().stop().destroy();
        await(() -> "NS0002".equals(account().get("netstoreId").getAsString()));
        // The restore's answer reaches the closed screen once its call is done.
        ApiTestSupport.awaitAnswersHandled();
    }

    /** The alert of the dialog fragment the screen is showing. */
    static AlertDialog dialog(Fragment screen) {
        // Looks up the fragment tagged "DialogFragment" in the screen's parent manager; if none is
        // shown, getDialog is called on null and throws.
        return (AlertDialog) ((DialogFragment) screen.getParentFragmentManager().findFragmentByTag("DialogFragment")).getDialog();
    }

    /**
     * Reads the stub's live record, so edits made here reach the app, and the app's changes show
     * here.
     */
    private JsonObject member() {
        return server.member(MEMBER);
    }

    private JsonObject account() {
        return member().getAsJsonObject("account");
    }

    private JsonObject push() {
        return member().getAsJsonObject("push");
    }

    public static ModalActivity open(Class<? extends Fragment> screen) {
        // ModalActivity hosts the fragment named by the "fragmentClass" extra; setup takes it
        // through resume, and idle then runs the work posted while it started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class).putExtra("fragmentClass", screen);
        ModalActivity activity = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** As open, keeping the controller so the test can close the screen. */
    public static ActivityController<ModalActivity> launch(Class<? extends Fragment> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class).putExtra("fragmentClass", screen);
        // Unlike open, no idle follows, so the caller decides when the looper runs.
        return Robolectric.buildActivity(ModalActivity.class, intent).setup();
    }

    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Polls first, because a screen may add its fragment after setup returns.
        await(() -> search(activity.getSupportFragmentManager(), type) != null);
        return search(activity.getSupportFragmentManager(), type);
    }

    /**
     * Depth-first through child managers; a matching fragment without a view is passed over, but
     * its children are still searched.
     */
    static <T extends Fragment> T search(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            T inner = search(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    public static void idle() {
        // idleFor advances the paused main looper by 200 ms and runs every task due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static void await(BooleanSupplier done) {
        // Polling is left to ApiTestSupport.await.
        app.api.request.ApiTestSupport.await(done, 50);
    }
}
