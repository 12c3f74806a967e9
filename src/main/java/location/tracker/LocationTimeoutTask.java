package location.tracker;

import app.util.AppUtils;
import java.util.TimerTask;


/*
 * A TimerTask used by a Timer to time out the
 * location finding procedure after a certain period.
 */
public class LocationTimeoutTask extends TimerTask {

    public final LocationFinder finder;

	public LocationTimeoutTask(LocationFinder finder) { this.finder = finder; }
    
    /**
     * Runs on the Timer thread. Posting moves the work to the finder's thread, and a null after a
     * delivered location is ignored.
     */
    @Override public void run() {
    	// Use the finder's handler to run the timeout on its thread
        finder.handler.post(new Runnable() {
    	    public void run() {
        		AppUtils.log();
        		finder.disconnectClient();
        		finder.deliverLocation(null);
    	    }
    	});
    }
};
