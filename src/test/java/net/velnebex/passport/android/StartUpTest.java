/*
 * Tests the start-up path under Robolectric against a stub server: splash, introduction, terms,
 * shop follow, customer information and main, plus a returning member, a maintenance answer and a
 * required-version answer. setUp starts a fresh server and grants the notification permission, and
 * tearDown stops the server, so every test begins with the server's initial data. Navigation is
 * checked through the intents the shadow application records, read one by one with nextStarted.
 * Results are checked in the default shared preferences and in the server's member, account and
 * favorite data.
 */
package net.velnebex.passport.android;

import static app.api.request.ApiTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.service.IntroFollowStoreService;
import net.velnebex.passport.android.view.activity.MaintenanceActivity;
import net.velnebex.passport.android.view.fragment.customerinformation.CustomerInformationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.api.request.ApiTestSupport;
import stub.server.StubServer;

/** The first run from the launcher, and the start of a returning member. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Replaced in every setUp and stopped in tearDown. Tests also edit its state before building a
     * screen, to steer the app's answers.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = ApiTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Granting POST_NOTIFICATIONS up front means the system permission prompt is answered with
        // Allow.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * These are the preferences in which the app keeps barcodeNo, app_auth_key, isAgree and
     * isFirstNotificationConfirm. Tests write them to fake a returning member and read them to
     * check what a screen stored.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Waits for the next activity the app starts and returns its intent. */
    private Intent nextStarted() {
        // Peeking first leaves the queue untouched until an intent exists. getNextStartedActivity
        // then removes it, so each call returns the next screen in start order.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The class is loaded so tests can compare it with assertEquals. A name that does not load
     * fails the test as an AssertionError instead of a checked exception.
     */
    private Class<?> nextStartedClass() {
        Intent intent = nextStarted();
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freshInstallGoesFromSplashToIntroductionAndItsStartToTheTerms() {
        // With empty preferences the splash acts as on a fresh install and must start the
        // introduction.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(IntroductionActivity.class, nextStartedClass());

        // The shadow only records the started intent, so the introduction is built by the test
        // before its button can be pressed.
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        intro.findViewById(R.id.introduction_start_button).performClick();
        assertEquals(AgreementActivity.class, nextStartedClass());
    }

    @Test
    public void termsChecklistGatesAgreeAndAgreeingRegistersTheMember() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        RecyclerView list = agreement.findViewById(R.id.consent_recycler);
        // The two consent rows arrive asynchronously, so the test waits for the adapter and its
        // count before it touches the list.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null. The 1000 by 2000 frame holds both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Agree stays disabled until both consents are checked. First alone is disabled, both are
        // enabled, and unchecking first disables it again.
        assertFalse(agreement.agreeButton.isEnabled());

        CheckBox first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.consentCheckBox);
        CheckBox second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.consentCheckBox);
        first.performClick();
        assertFalse(agreement.agreeButton.isEnabled());
        second.performClick();
        assertTrue(agreement.agreeButton.isEnabled());
        first.performClick();
        assertFalse(agreement.agreeButton.isEnabled());
        // First is checked again, so both consents are ticked when Agree is pressed.
        first.performClick();

        agreement.agreeButton.performClick();
        assertEquals(StoreFollowActivity.class, nextStartedClass());
        // The barcode the agreement stored is the key used to look the new member up on the
        // server. An empty default would find nothing and fail the assert.
        String barcode = prefs().getString("barcodeNo", "");
        assertNotNull(server.member(barcode));
        assertFalse(prefs().getString("app_auth_key", "").isEmpty());
        assertTrue(prefs().getBoolean("isAgree", false));
    }

    /** The introduction's shop-follow list, with notifications allowed and location refused. */
    private RecyclerView recommendedShops(StoreFollowActivity activity) {
        // Notifications allowed: the push flags go to the server, then the recommended shops load.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogFragment") != null);
        // The notification question is a DialogFragment tagged "DialogFragment". Its positive
        // button sends the push flags, and only then are the shops loaded.
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Location refused: the recommended shops are offered.
        androidx.fragment.app.Fragment follow = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The shadow records the location request but never answers it, so once the request exists
        // the test hands the fragment a denial itself.
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        follow.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        RecyclerView list = activity.findViewById(R.id.shop_follow_nearby_store_recycler);
        // At least two rows are needed because the tests use positions 0 and 1. The layout pass
        // again makes their view holders exist.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void pickedShopsAreFollowedOnTheServerThenCustomerInformationOpens() {
        ApiTestSupport.signedInContext();
        StoreFollowActivity activity = Robolectric.buildActivity(StoreFollowActivity.class).setup().get();
        RecyclerView list = recommendedShops(activity);
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ToggleButton toggle = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.store_follow_toggle_button);
            // A toggle is clicked only if it is unchecked, because a recommended shop can already
            // be followed. Clicking it would unfollow it.
            if (!toggle.isChecked()) {
                toggle.performClick();
            }
            picked.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.store_follow_shop_name)).getText().toString());
        }
        activity.findViewById(R.id.start_up_app_button).performClick();

        // The start button only records a start of IntroFollowStoreService carrying the picked
        // codes, and it opens customer information at once without waiting for the follow.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(IntroFollowStoreService.class.getName(), service.getComponent().getClassName());
        ArrayList<String> codes = service.getStringArrayListExtra("store_codes");
        assertEquals(2, codes.size());
        assertEquals(CustomerInformationActivity.class, nextStartedClass());

        // A recorded service never runs by itself, so the test creates it and delivers one start
        // command (flags 0, start id 1) with the same intent. It then waits until every code is
        // among the member's favorites.
        Robolectric.buildService(IntroFollowStoreService.class, service).create().startCommand(0, 1);
        await(() -> server.favoriteStoreCodes(ApiTestSupport.MEMBER).containsAll(codes));
    }

    @Test
    public void anUncheckedShopStaysUncheckedWhenItsRowIsBoundAgainAndIsNotFollowed() {
        ApiTestSupport.signedInContext();
        StoreFollowActivity activity = Robolectric.buildActivity(StoreFollowActivity.class).setup().get();
        RecyclerView list = recommendedShops(activity);
        // The first recommended shop is followed automatically; the member unchecks it.
        ToggleButton toggle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.store_follow_toggle_button);
        // The first recommended shop starts checked, so one click unchecks it.
        assertTrue(toggle.isChecked());
        toggle.performClick();

        // The row bound again, as after scrolling, still shows it unchecked.
        RecyclerView.ViewHolder again = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(again, 0);
        assertFalse("unchecked shop shown checked again", ((ToggleButton) again.itemView.findViewById(R.id.store_follow_toggle_button)).isChecked());
        activity.findViewById(R.id.start_up_app_button).performClick();
        // The only shop that started followed was unchecked, so the service gets an empty code
        // list.
        assertEquals(new ArrayList<String>(), shadowOf(app).getNextStartedService().getStringArrayListExtra("store_codes"));
    }

    @Test
    public void pushFlagsFailingAfterTheShopFollowScreenIsLeftAreDroppedWithoutACrash() {
        ApiTestSupport.signedInContext();
        ActivityController<StoreFollowActivity> follow = Robolectric.buildActivity(StoreFollowActivity.class).setup();
        await(() -> follow.get().getSupportFragmentManager().findFragmentByTag("DialogFragment") != null);
        DialogFragment confirm = (DialogFragment) follow.get().getSupportFragmentManager().findFragmentByTag("DialogFragment");
        // The server is stopped before the tap so the push-flag request is bound to fail.
        server.stop();
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only the tap's answer runs, which sends the push flags; the member leaves before they fail.
        shadowOf(Looper.getMainLooper()).runOneTask();
        follow.pause().stop().destroy();
        ApiTestSupport.awaitAnswersHandled();
    }

    @Test
    public void theShopFollowScreenOpenedAgainAfterTheNotificationQuestionLoadsTheShops() {
        ApiTestSupport.signedInContext();
        // A false isFirstNotificationConfirm makes the screen skip the notification question and
        // go straight to the location request, which this test answers with a denial.
        prefs().edit().putBoolean("isFirstNotificationConfirm", false).commit();
        StoreFollowActivity activity = Robolectric.buildActivity(StoreFollowActivity.class).setup().get();
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        activity.getSupportFragmentManager().findFragmentById(R.id.content).onRequestPermissionsResult(101,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        RecyclerView list = activity.findViewById(R.id.shop_follow_nearby_store_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void customerInformationSendsTheChoicesOnceAllAreMadeThenOpensMain() {
        ApiTestSupport.signedInContext();
        CustomerInformationActivity activity = Robolectric.buildActivity(CustomerInformationActivity.class).setup().get();
        // The customer information form lives in the fragment placed in R.id.content.
        CustomerInformationFragment fragment = (CustomerInformationFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Submit stays disabled until gender, birth date and region are all chosen. After gender
        // and birth date it is still disabled.
        assertFalse(fragment.submitButton.isEnabled());
        ((RadioButton) activity.findViewById(R.id.user_gender_female)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.user_birth_date_skip)).setChecked(true);
        assertFalse("region still empty", fragment.submitButton.isEnabled());
        // The region text is set directly, and updateSubmitButtonState is called by the test so
        // the button state is read after the change.
        fragment.locationView.setText(fragment.locationList.get(2));
        fragment.updateSubmitButtonState();
        assertTrue(fragment.submitButton.isEnabled());

        fragment.submitButton.performClick();
        JsonObject account = server.account(ApiTestSupport.MEMBER);
        // The list entry at index 2 reaches the server as location "3". Female arrives as gender
        // "2" and the skipped birth date as birthdayStatus "0".
        await(() -> "3".equals(account.get("location").getAsString()));
        assertEquals("2", account.get("gender").getAsString());
        assertEquals("0", account.get("birthdayStatus").getAsString());

        // The fragment's button callback is called directly with these arguments, and Main is
        // expected as the next started screen.
        fragment.onButtonClicked(2, 0);
        assertEquals(MainActivity.class, nextStartedClass());
    }

    @Test
    public void returningMemberGoesStraightToMain() {
        ApiTestSupport.signedInContext();
        // A stored isAgree on a signed-in member makes the splash skip the introduction and the
        // terms.
        prefs().edit().putBoolean("isAgree", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class, nextStartedClass());
    }

    @Test
    public void maintenanceAnswerOpensTheMaintenanceScreenWithMessageAndBarcode() {
        ApiTestSupport.signedInContext();
        prefs().edit().putBoolean("isAgree", true).commit();
        // Setting the maintenance flag in the server state makes the splash's start-up request
        // answer with maintenance.
        server.state().addProperty("maintenance", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = nextStarted();
        assertEquals(MaintenanceActivity.class.getName(), intent.getComponent().getClassName());

        // The maintenance screen is built from the intent the splash started, so its message and
        // barcode extras reach it.
        ActivityController<MaintenanceActivity> controller = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup();
        TextView message = controller.get().findViewById(R.id.maintenance_message_text);
        assertFalse(message.getText().toString().isEmpty());
        TextView barcode = controller.get().findViewById(R.id.maintenance_barcode_number);
        // The barcode is shown as four groups of four digits separated by spaces, and it is
        // checked group by group.
        assertEquals(Arrays.asList("2000", "0000", "0000", "0017"), Arrays.asList(barcode.getText().toString().split(" ")));
    }

    @Test
    public void requiredVersionAboveTheAppsShowsTheVersionUpDialogOnMain() {
        ApiTestSupport.signedInContext();
        prefs().edit().putBoolean("isAgree", true).commit();
        // Every item of every masterList category is searched, and the one whose Code is
        // "requiedversion" gets option1 set to 9.0.0, above the app's own version.
        for (com.google.gson.JsonElement category : server.state().getAsJsonArray("masterList")) {
            for (com.google.gson.JsonElement item : category.getAsJsonObject().getAsJsonArray("List")) {
                if ("requiedversion".equals(item.getAsJsonObject().get("Code").getAsString())) {
                    item.getAsJsonObject().addProperty("option1", "9.0.0");
                }
            }
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash has finished and stopped: Main is the first screen in the foreground.
        splash.pause().stop().destroy();

        // Main is built from the splash's intent so it sees the same extras.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The version-up dialog is added as a fragment, so the wait scans Main's fragments for a
        // VersionUpDialogFragment.
        await(() -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof net.velnebex.passport.android.dialog.VersionUpDialogFragment) {
                    return true;
                }
            }
            return false;
        });
    }
}
