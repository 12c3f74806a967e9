/*
 * Walks the app's screens under Robolectric and prints them instead of checking them. A stub
 * server starts on its default port, and the launcher intent comes from the package manager. Each
 * started activity is built by show, which prints its class, its support fragments and, through
 * printTexts, each non-empty visible text. The loop in run then takes the next intent the shadow
 * application recorded. The server is stopped in finally, so a walk that throws still frees the
 * port.
 */
package net.velnebex.passport.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.request.ApiTestSupport;
import stub.server.StubServer;

/**
 * README "Run": starts the stub server and the app's launcher activity as a phone does, then
 * follows the screens the app opens, printing each one (activity, fragments, visible texts). On the
 * introduction it presses Start, as a new user would. Not a test: run it with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        // The user answers the notification permission prompt with Allow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher screen plus at most four more are shown. A null from show, which means
            // a class that cannot be loaded, ends the walk early.
            Activity activity = show(launcher);
            for (int step = 0; step < 4 && activity != null; step++) {
                if (activity instanceof IntroductionActivity) {
                    // Only the introduction gets a tap. Every other screen has to start its
                    // successor by itself for the walk to go on.
                    activity.findViewById(net.velnebex.passport.android.my.R.id.introduction_start_button).performClick();
                }
                try {
                    // A wait that gives up throws AssertionError. Here that means the app started
                    // no further screen, so the walk stops quietly instead of failing.
                    ApiTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                } catch (AssertionError noMoreScreens) {
                    break;
                }
                // getNextStartedActivity takes the intent off the shadow's queue, so the next peek
                // sees only screens started after this one.
                activity = show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
        } finally {
            server.stop();
        }
    }

    private static Activity show(Intent intent) {
        Class<? extends Activity> type;
        try {
            // The screen class is loaded by name so that an intent naming a class missing from the
            // classpath is printed and gives null instead of throwing.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("screen " + intent.getComponent().getClassName() + " (not in the build yet)");
            return null;
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ApiTestSupport.await(() -> true);
        System.out.println("== screen " + type.getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("   fragment " + fragment.getClass().getSimpleName());
            }
        }
        printTexts(activity.getWindow().getDecorView());
        return activity;
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts inside
        // gone or invisible containers never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text \"" + ((TextView) view).getText() + "\"");
        }
        // Children are visited depth first in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
