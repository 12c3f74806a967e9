/*
 * Feeds device coordinates into the shop-search map fragment. requestLocation first pushes the
 * last known location, then subscribes this object to periodic fused-provider updates. Each update
 * arrives in onLocationResult, which stores the coordinates on the fragment and calls
 * updateCurrentLocation and moveCamera unless the fragment has locked the location. Both
 * mapFragment and mapView are cast to ShopSearchMapFragment, so callers must pass that fragment
 * for both.
 */
package i.a.a.a.tracking.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchMapFragment;

public class LocationUpdater extends LocationCallback{

    public Context context;
    public FusedLocationProviderClient locationClient;

    public MapFragmentTarget mapFragment;
    public MapHost mapView; // MapFragment

    public interface MapFragmentTarget{

    }

    public interface MapHost {

    }


    public LocationUpdater(Context context, MapHost mapView, MapFragmentTarget mapFragment) {
        this.context = context;
        this.mapView = mapView;
        this.mapFragment = mapFragment;

        locationClient = LocationServices.getFusedLocationProviderClient(this.context);
    }


    /**
     * Does nothing unless both fine and coarse location permissions are granted; without them no
     * request is made and no callback ever fires.
     */
    public void requestLocation() {

        // googlemapに座標をセットするため位置情報更新を行う。

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                ) {

            final LocationRequest locationRequest = new LocationRequest();
            // 位置情報の更新間隔を5秒に設定（単位：ミリ秒）
            locationRequest.setInterval(5000);
            // 位置情報の更新間隔を最速1秒に設定（単位：ミリ秒）
            locationRequest.setFastestInterval(1000);
            // 取得時の優先順位を高精度に指定
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    Location location = (Location) o;
                    ShopSearchMapFragment fragment = (ShopSearchMapFragment) mapFragment;
                    // The last known location can be null; the fragment's previous coordinates are
                    // then kept, but updateCurrentLocation still runs.
                    if (location != null) {
                        fragment.currentLatitude = location.getLatitude();
                        fragment.currentLongitude = location.getLongitude();
                    }
                    fragment.updateCurrentLocation();
                }
            });

            // Registers this object as the callback; a null looper delivers results on the calling
            // thread.
            locationClient.requestLocationUpdates(locationRequest, this, null);
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {

        super.onLocationResult(locationResult);


        ShopSearchMapFragment fragment = (ShopSearchMapFragment) mapView;
        if (locationResult != null) {
            fragment.currentLatitude = locationResult.getLastLocation().getLatitude();
            fragment.currentLongitude = locationResult.getLastLocation().getLongitude();
        }
        // 位置固定中は保留中の更新が1回だけ反映される
        if (fragment.locationFixed) {
            // While locked, an update is applied only if pendingLocationUpdate was set, and the
            // flag is cleared so later ones are skipped again. Coordinates are stored above either
            // way, so a pending update shows the newest fix. Example: locked with pending true
            // applies this update; the next update, with pending now false, returns here.
            if (!fragment.pendingLocationUpdate) {
                return;
            }
            fragment.pendingLocationUpdate = false;
        }
        fragment.updateCurrentLocation();
        fragment.moveCamera(fragment.currentLatitude, fragment.currentLongitude);


    }
}
