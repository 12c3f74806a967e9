/*
 * Adds map centring to the location base. After the base resume logic, it asks the child fragment
 * tagged MapFragment for its map. Once the map is ready, it moves the camera without animation to
 * the cached coordinates at zoom 14, or to the default coordinates from resources when nothing is
 * cached yet. Subclasses still supply onLocationReceived.
 */
package net.velnebex.passport.android.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import net.velnebex.passport.android.my.R;

/**
 * 地図表示機能の基本処理
 */
public abstract class MapBaseFragment extends LocationBaseFragment implements
        OnMapReadyCallback {


    @Override
    public void onResume() {
        super.onResume();

        final Fragment mapFragment = getChildFragmentManager().findFragmentByTag("MapFragment");
        // With no child tagged MapFragment, the map is never requested and the camera stays where
        // it is.
        if (mapFragment != null) {
            ((MujiMapFragment) mapFragment).getMapAsync(this);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        final Context context = getActivity();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final String lat = sp.getString("cacheLatitude", context.getString(R.string.maps_default_latitude));
        final String lon = sp.getString("cacheLongitude", context.getString(R.string.maps_default_longitude));
        Location l = new Location("cash");
        l.setLatitude(Double.parseDouble(lat));
        l.setLongitude(Double.parseDouble(lon));
        // The Location object only carries the parsed values into the LatLng.
        LatLng latLng = new LatLng(l.getLatitude(), l.getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(14f)
                        .build()));
    }
}
