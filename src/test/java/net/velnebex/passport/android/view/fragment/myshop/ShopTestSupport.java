package net.velnebex.passport.android.view.fragment.myshop;

import static org.robolectric.Shadows.shadowOf;

import app.api.request.ApiTestSupport;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.GoogleApiAvailabilityLight;


import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Signed-in seed member, stub server, main-looper waits and list rows for the shop screens' tests. */
public final class ShopTestSupport {
    public static final String MEMBER = "2000000000000017";

    public static StubServer startSignedIn() {
        Context context = ApiTestSupport.signedInContext();
        // The Play services version entry that the library manifest would merge into the app's.
        ApplicationInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        app.metaData = app.metaData == null ? new Bundle() : app.metaData;
        app.metaData.putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        return ApiTestSupport.startServer();
    }

    /** Runs the main looper (and its clock, for delayed posts and animations) until done. */
    public static void await(BooleanSupplier done) {
        ApiTestSupport.await(done, 50);
    }

    /** A position as the fused location provider hands it in. */
    public static Location at(double latitude, double longitude) {
        Location l = new Location("fused");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }

    /** The shown fragment of this type, searched through the child fragment managers. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        List<Fragment> todo = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            todo.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row at position as the adapter binds it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of view id in each row from position from on. */
    public static List<String> texts(RecyclerView list, int from, int id) {
        List<String> out = new ArrayList<>();
        for (int i = from; i < count(list); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private ShopTestSupport() {
    }
}
