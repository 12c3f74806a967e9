package net.velnebex.passport.android.view.fragment.veldaVel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.ModalActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import stub.server.StubServer;

/** Signed-in seed member, stub server and main-looper waits for the pay screens. */
public final class PayTestSupport {
    public static final String MEMBER = "2000000000000017";

    /** Starts the stub and signs the seed member in. */
    public static StubServer start() {
        app.api.request.ApiTestSupport.signedInContext();
        return app.api.request.ApiTestSupport.startServer();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** This device registered for pay on the stub, its UUID stored encrypted as the terms screen stores it. */
    static void registerDevice(StubServer server, String authMethod) {
        server.pay(MEMBER).addProperty("uuid", "TEST-UUID");
        server.pay(MEMBER).addProperty("authMethod", authMethod);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("payUUID", AppUtils.getCipher().encrypt("TEST-UUID"))
                .putString("payAcceptDate", "20260101000000").commit();
    }

    /** ModalActivity hosting fragmentClass, as the app opens its screens. */
    static ActivityController<ModalActivity> open(Class<?> fragmentClass) {
        Intent intent = new Intent(context(), ModalActivity.class).putExtra("fragmentClass", fragmentClass);
        return Robolectric.buildActivity(ModalActivity.class, intent).setup();
    }

    /** The screen shown in the modal. */
    static Fragment screen(ModalActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentById(net.velnebex.passport.android.my.R.id.content);
    }

    static void awaitScreen(ModalActivity activity, Class<?> screen) {
        await(() -> screen.isInstance(screen(activity)));
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static void click(Fragment f, int id) {
        View v = f.getView().findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until done. */
    static void await(BooleanSupplier done) {
        app.api.request.ApiTestSupport.await(done, 50);
    }

    private PayTestSupport() {
    }
}
