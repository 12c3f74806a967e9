package app.api.request;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.util.HttpClientHolder;
import stub.server.StubServer;

/** Signs the seed member in and waits for answers delivered on the main looper and for screens. */
public final class ApiTestSupport {
    public static final String MEMBER = "2000000000000017";
    public static final String MEMBER_KEY = "stub-member-key-0001";

    public static Context signedInContext() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("barcodeNo", MEMBER).putString("app_auth_key", MEMBER_KEY).commit();
        return context;
    }

    public static StubServer startServer() {
        return StubServer.start(StubServer.DEFAULT_PORT);
    }

    /** Runs the main looper, its clock moving 10 ms a step, until done holds. */
    public static void await(BooleanSupplier done) {
        await(done, 10);
    }

    /** Runs the main looper, its clock moving step ms at a time, until done holds. */
    public static void await(BooleanSupplier done, long step) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no request is in flight and runs the answers they posted to the main thread. */
    public static void awaitAnswersHandled() {
        await(() -> HttpClientHolder.instance.httpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a fragment of the type is added anywhere in the activity. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        await(() -> search(activity.getSupportFragmentManager(), type) != null);
        return search(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T search(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T hit = type.isInstance(f) ? type.cast(f) : search(f.getChildFragmentManager(), type);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Records what a request reports. */
    public static class Recorder implements ResponseCallback {
        org.json.JSONObject success;
        Integer errorCode;
        String failure;

        boolean done() {
            return success != null || errorCode != null || failure != null;
        }

        @Override
        public void onSuccess(org.json.JSONObject json) {
            success = json;
        }

        @Override
        public void onErrorCode(int code) {
            errorCode = code;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }
    }

    private ApiTestSupport() {
    }
}
