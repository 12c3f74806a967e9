/*
 * Obtains the device position through the Play services fused location API and hands it to
 * subclasses through onLocationReceived. On resume it checks Play services and the mode, and asks
 * for location permission once. It then either connects the API client or, after an ungranted
 * request, reports the cached position. Once connected, it caches and optionally reports the last
 * known fix, then requests live updates unless the mode is ONLY_CACHE. Each update is cached in
 * default shared preferences and reported, and ONCE mode disconnects after the first one. A 20
 * second timer falls back to the cached or default coordinates and can show an error.
 */
package net.velnebex.passport.android.fragment.common;

import app.util.AppUtils;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;
import java.util.TimerTask;


import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.LocationConfirmDialigFragment;
import net.velnebex.passport.android.my.R;

public abstract class LocationBaseFragment extends MujiBaseFragment implements
        LocationConfirmDialigFragment.LocationConfirmListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public enum LocationMode {
        ALWAYS, //最新位置を繰り返し取得する モード
        ONCE,   //最新位置を取得する モード 取得後は接続を切る
        ONLY_CACHE, //最終位置の読み込みのみ
        NONE // 位置取得機能を使用しない モード
    }

    /**
     * Built lazily by startLocationUpdates and reused. It is set to null on disconnect or
     * connection suspension, so the next start builds a new client.
     */
    public GoogleApiClient apiClient;
    /**
     * Stays true until the first requestLocationPermissions call, so onResume starts a permission
     * check only once per instance.
     */
    public boolean permissionCheckPending = true;
    /**
     * Set only when the system permission request was actually made, which lets onResume tell a
     * refused request from a permission already held.
     */
    public boolean permissionRequested = false;
    public boolean locationGranted = false;
    public LocationMode locationMode = LocationMode.ALWAYS;
    public boolean useLastLocation = true;
    public boolean showErrorOnTimeout = false;
    /**
     * Filled once in onCreate; any value other than SUCCESS makes onResume skip all location work.
     */
    public int playServicesStatus = ConnectionResult.SUCCESS;
    /**
     * Handler() binds to the looper of the thread that creates the fragment, so the timer's work
     * is posted back there from the Timer thread.
     */
    public Handler handler2 = new Handler();
    public Timer timer;
    /**
     * Cleared here but never set here. When it is true on resume and permission is not held, the
     * permission check is retried once.
     */
    public boolean locationPending = false;
    public ProgressBar loadingBar;

    /**
     * The flag is true for the last known fix and for the timeout, failure and denial fallbacks.
     * It is false for live updates and for the cached position shown on resume after an ungranted
     * request.
     */
    public abstract void onLocationReceived(Location location, boolean useLastLocation);

    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            String message = "onLocationChanged FUSION " + location;
            AppUtils.log();

            // A fix can arrive after the fragment detaches; with no activity there is no
            // preferences context, so the fix is dropped.
            if (getActivity() == null) {
                return;
            }
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }

            // Coordinates are stored as String.valueOf text, which Double.parseDouble reads back
            // exactly in the fallback paths. commit writes synchronously.
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putString("cacheLatitude", String.valueOf(location.getLatitude()));
            editor.putString("cacheLongitude", String.valueOf(location.getLongitude()));
            editor.commit();

            onLocationReceived(location, false);

            // A live fix cancels the 20 second fallback. The timer is never null here, because
            // startLocationUpdates creates it before connecting.
            timer.cancel();

            // 一度取得できたら接続解除
            if (locationMode == LocationMode.ONCE) {
                disconnectLocationClient();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked only once per instance, so Play services installed later are not seen until the
        // fragment is re-created.
        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingBar = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If the activity is gone, the NullPointerException is caught and loadingBar keeps its
            // previous value.
            loadingBar = (ProgressBar) getActivity().findViewById(R.id.loadingMap);
        } catch (NullPointerException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        // With Play services unavailable or mode NONE, nothing is reported at all, not even the
        // cached position.
        if (playServicesStatus != ConnectionResult.SUCCESS || locationMode == LocationMode.NONE) {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
            return;
        }

        // First resume with permission not held: this requests it and sets permissionRequested, so
        // the test below fails and the cached position is reported while the system prompt is
        // still showing. With permission already held, locationGranted becomes true and updates
        // start below.
        if (permissionCheckPending) {
            requestLocationPermissions();
        }

        // Taken when permission is held, was not requested (already held) or a retry is pending.
        // After a request that was not granted, with nothing pending, the else branch shows the
        // cached position with location features off.
        if (locationPending || !permissionRequested || locationGranted) {
            // 権限許可済み、権限要求をしていない、またはpending中の場合
            if (locationPending && !locationGranted) {
                // pending中で許可無し. 権限確認を再試行する
                requestLocationPermissions();
                locationPending = false;
            }

            if (locationGranted) {
                startLocationUpdates();
                locationPending = false;
            }
        } else {
            // 位置機能が未許可
            final Context context = getActivity();
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            final String lat = sp.getString("cacheLatitude", context.getString(R.string.maps_default_latitude));
            final String lon = sp.getString("cacheLongitude", context.getString(R.string.maps_default_longitude));
            // The provider name is only a label. The coordinates come from the last saved fix or,
            // when nothing is saved yet, from the default string resources.
            Location l = new Location("cash");
            l.setLatitude(Double.parseDouble(lat));
            l.setLongitude(Double.parseDouble(lon));
            // The cached position is shown as it is, not reported as a failed fix.
            onLocationReceived(l, false);
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Location API からの位置更新受け取りを開始する
     */
    public final void startLocationUpdates() {
        // 20秒後にキャッシュを使用
        if (timer != null) {
            // Cancelling the old timer keeps at most one fallback pending when updates are
            // restarted.
            timer.cancel();
        }
        timer = new Timer();
        // Fires once, 20000 ms after scheduling, unless a live fix or onPause cancels it first. A
        // last known fix alone does not cancel it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        // Disconnecting first stops any late update from following the cached
                        // fallback.
                        stopLocationUpdates(LocationBaseFragment.this);
                        useCachedLocation();
                        // The error dialog is shown only when the subclass opted in and the
                        // fragment is still attached.
                        if (showErrorOnTimeout && getActivity() != null) {
                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.GONE);
                            }
                            AlertDialogFragment.createWithMessage(getString(R.string.location_error_message))
                                    .display(getFragmentManager());
                        }
                    }
                });
            }
        }, 1000 * 20);

        AppUtils.log();

        if (apiClient == null) {
            // Built with the application context, with this fragment as both connection callbacks.
            // connect is asynchronous and ends in onConnected or onConnectionFailed.
            apiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        apiClient.connect();
    }

    public final void disconnectLocationClient() {
        AppUtils.log();
        // A client that is still connecting is neither disconnected nor cleared.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

    /**
     * キャッシュされた最終位置を使用する
     */
    public final void useCachedLocation() {
        if (getActivity() == null) {
            return;
        }
        final Context context = getActivity();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final String lat = sp.getString("cacheLatitude", context.getString(R.string.maps_default_latitude));
        final String lon = sp.getString("cacheLongitude", context.getString(R.string.maps_default_longitude));
        Location l = new Location("cash");
        l.setLatitude(Double.parseDouble(lat));
        l.setLongitude(Double.parseDouble(lon));
        // Reported with true, unlike the cached position reported on resume.
        onLocationReceived(l, true);
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    public static void stopLocationUpdates(LocationBaseFragment target) {
        target.disconnectLocationClient();
    }


    /***** LocationConfirmListener *****/
    @Override
    public void onPermitLocation(int requestCode) {
        // Marks permission as granted from the confirm dialog's answer and starts updates.
        locationGranted = true;
        startLocationUpdates();
    }

    @Override
    public void onDenyLocation(int requestCode) {
        useCachedLocation();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (getActivity() == null) {
            return;
        }
        // Without fine location permission it returns with the client still connected, and the 20
        // second timer later falls back to the cached position.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // May be null when no fix is known yet; then nothing is cached or reported here.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            // set last location in preferences
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putString("cacheLatitude", String.valueOf(lastLocation.getLatitude()));
            editor.putString("cacheLongitude", String.valueOf(lastLocation.getLongitude()));
            editor.commit();

            // The last known fix is cached even when it is not reported.
            if (useLastLocation) {
                onLocationReceived(lastLocation, true);
            }
        }
        // ONLY_CACHE stops after the last known fix. The timer from startLocationUpdates keeps
        // running, so 20 seconds later the cached position is reported again with true.
        if (locationMode == LocationMode.ONLY_CACHE) {
            disconnectLocationClient();
            return;
        }
        // Asks for high accuracy updates at most every 5 seconds, and only after the device has
        // moved at least 100 metres.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setFastestInterval(5000)
                .setInterval(5000)
                .setSmallestDisplacement(100);

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only the reference is dropped; the next startLocationUpdates builds and connects a new
        // client.
        apiClient = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        useCachedLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnecting and cancelling the timer stop any update or fallback from arriving while
        // paused. onResume starts again from the permission logic.
        disconnectLocationClient();
        if (timer != null) {
            timer.cancel();
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode){
            case 100: {//位置情報許可の場合
                // Request code 100 matches requestLocationPermissions. Only the fine location
                // result is acted on and the coarse result is ignored. An interrupted request with
                // empty arrays does nothing.
                for(int i = 0; i < permissions.length; i++){

                    switch(permissions[i]){
                        case Manifest.permission.ACCESS_FINE_LOCATION:{
                            //ACCESS_FINE_LOCATIONについての結果受け取り
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                // 許可された
                                locationGranted = true;
                                startLocationUpdates();
                            } else {
                                // それでも拒否された時の対応
                                useCachedLocation();
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    public final void requestLocationPermissions(){
        // Cleared first so later resumes do not ask again.
        permissionCheckPending = false;

        // Both fine and coarse permission must be held to count as granted. Otherwise both are
        // requested together, even if one of them is already held.
        if(ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            //すでに権限を持っている
            locationGranted = true;
        }else {
            permissionRequested = true;
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        }


    }


}
