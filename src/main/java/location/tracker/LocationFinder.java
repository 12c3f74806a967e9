package location.tracker;

import app.util.AppUtils;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;


import java.util.Timer;

/* 
 *  Handles location request.
 *  Only the first location per request is delivered to the callback.
 */
public class LocationFinder
	implements
		GoogleApiClient.ConnectionCallbacks, 
		GoogleApiClient.OnConnectionFailedListener {

	public LocationFoundCallback callback;
	public Context context;
	public Timer timeoutTimer;
	public LocationManager locationManager;
	/**
	 * Ensures a single delivery per request. It is reset by requestLocation and stopLocating.
	 */
	public boolean locationDelivered;
	public GoogleApiClient apiClient;

	public LocationFinder(Context context, LocationFoundCallback callback) {
		this.context = context;
		this.callback = callback;
	}

    // Handler used to run the timeout on the thread that created this finder
    public Handler handler = new Handler();

	// Deliver the location to the callback. 
	// If the location is already delivered, this method call has no effect
	public final void deliverLocation(final Location location) {
		AppUtils.log();
		if (locationDelivered) return;
		locationDelivered = true;
		if (callback != null) callback.onLocationFound(location);
	}
	
	public void requestLocation() {
		AppUtils.log();
		
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Reset the flag first so the checks below can always report a failure
		locationDelivered = false;
		if (info == null || !info.isConnected()) {
			// These checks run after locationDelivered is reset, so they always report.
			deliverLocation(null);
			return;
		}
		
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) !=
                ConnectionResult.SUCCESS) {
			
			deliverLocation(null);
			return;
		}

		// Get the LocationManager
    	locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// Set the flag to false so we can deliver location when updates are received
		locationDelivered = false;
		
	    // Check if either GPS or Wi-Fi is on
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && 
        	!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        	
        	deliverLocation(null);
    		return;
        }

		if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			AppUtils.log();
			deliverLocation(null);
			return;
		}
        
        // Stop listening after 5 seconds
		if (timeoutTimer != null) timeoutTimer.cancel();
		timeoutTimer = new Timer();
		// After 5000 ms, LocationTimeoutTask delivers null on the handler's thread.
		timeoutTimer.schedule(new LocationTimeoutTask(this), 5000);
		

		AppUtils.log();
		// The client is reused. disconnectClient clears it only when it was connected.
		if (apiClient == null) {
			apiClient = new GoogleApiClient.Builder(context)
	    	    .addApi(LocationServices.API)
	    	    .addConnectionCallbacks(this)
	    	    .addOnConnectionFailedListener(this)
	    	    .build();
		}
	    apiClient.connect();
	}
	
	public final void disconnectClient() {
		AppUtils.log();
	    if (apiClient != null && apiClient.isConnected()) {
	    	apiClient.disconnect();
	    	apiClient = null;
	    }
	}
	
	public void stopLocating() {
		AppUtils.log();
		
		disconnectClient();
	    
	    if (timeoutTimer != null) timeoutTimer.cancel();
	    
	    locationDelivered = false;
	}

	// Delivers the first location update and stops listening
	public LocationListener locationListener = new LocationListener() { 
		@Override
		public void onLocationChanged(Location location) {
			String message = "onLocationChanged FUSION location=" + location;
			AppUtils.log();
			deliverLocation(location);
			// Cancel the timeout. If it fires anyway, deliverLocation ignores the null.
			if (timeoutTimer != null) timeoutTimer.cancel();
			disconnectClient();
		}
	};
	
	/*
	 * Called by Location Services when the request to connect the
	 * client finishes successfully. Starts periodic location updates.
	 */
	@Override
	public void onConnected(Bundle bundle) {
        if (context == null) return;
		// Without permission no updates are requested, and the timeout delivers null.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
	    // Updates every 5000 ms or 100 m, but only the first one is delivered.
	    LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setFastestInterval( 5000 )
                .setInterval( 5000 )
                .setSmallestDisplacement(100.0F);
	    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, locationListener);
	}

	@Override
	public void onConnectionSuspended(int i) {
        AppUtils.log();
		// Dropped so the next requestLocation builds a new client.
		apiClient = null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		String message = "onConnectionFailed connectionResult=" + connectionResult;
		AppUtils.log();
		// Ends the request with null. The timer keeps running, but its delivery is then ignored.
		deliverLocation(null);
	}
}
