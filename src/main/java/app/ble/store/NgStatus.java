/*
 * Keeps the last NG status from the ng.dat shared preferences in one process-wide instance.
 */
package app.ble.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class NgStatus {

    public Date date;

    public int roomType;
    public long room;

    public int spNo;
    public int battery;
    public int error;

    public static NgStatus instance;

    /**
     * Preferences are read only on the first call, and later calls return the cached object. When
     * a key is absent, battery defaults to 1, room to -1 and date to the epoch.
     */
    public static NgStatus getInstance(Context context) {
        if (instance == null) {
            NgStatus o = new NgStatus();
            instance = o;

            SharedPreferences pref = context.getSharedPreferences("ng.dat", Context.MODE_PRIVATE);
            o.error = pref.getInt("ng.error", 0);
            o.roomType = pref.getInt("ng.room_type", 0);
            o.spNo = pref.getInt("ng.sp_no", 0);
            o.battery = pref.getInt("ng.battery", 1);
            o.date = new Date(pref.getLong("ng.date", 0L));
            o.room = pref.getLong("ng.room", -1L);
        }
        return instance;
    }
}
