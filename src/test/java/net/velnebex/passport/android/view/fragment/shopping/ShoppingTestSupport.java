package net.velnebex.passport.android.view.fragment.shopping;

import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.count;
import static net.velnebex.passport.android.view.fragment.myshop.ShopTestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;


import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.my.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** The stub server with the seed member signed in, the main screen, looper waits and list rows. */
public final class ShoppingTestSupport {

    public static StubServer startSignedIn() {
        app.api.request.ApiTestSupport.signedInContext();
        return app.api.request.ApiTestSupport.startServer();
    }

    /** MainActivity as a push for the my-shop tab opens it. */
    public static MainActivity launchMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("target", "5");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static NavController nav(FragmentActivity activity) {
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    /** Runs the main looper (and its clock) until done. */
    public static void await(BooleanSupplier done) {
        app.api.request.ApiTestSupport.await(done, 20);
    }

    /** The next activity started from activity that is of the given class. */
    public static Intent started(FragmentActivity activity, Class<?> type) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !type.getName().equals(next.getComponent().getClassName()));
        if (next == null) {
            throw new AssertionError("no " + type.getSimpleName() + " started");
        }
        return next;
    }

    /** The text of view id in every row. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private ShoppingTestSupport() {
    }
}
