/*
 * Receives the single result of a location lookup; null means failure or timeout.
 */
package location.tracker;

import android.location.Location;

public interface LocationFoundCallback {
	void onLocationFound(Location location);
}
