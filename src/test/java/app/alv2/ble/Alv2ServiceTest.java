/*
 * Checks under Robolectric that a BLE key authentication is refused at both ends. A key is stored
 * in the key database, the manager that would start authentication declines, and the service,
 * started directly with the same intent, stops itself without scanning and broadcasts a failure.
 * remoteKey lays out the key block with a ByteBuffer, saveKey wraps it in a KeyRecord and writes
 * it through AlvKeyDbHelper, and lastBroadcast picks the matching broadcast that the shadow
 * application recorded.
 */
package app.alv2.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;

import com.zallania.alv2core.ble.Alv2Service;

import net.velnebex.passport.android.my.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import app.ble.store.AlvKeyDbHelper;
import app.ble.store.KeyRecord;
import app.dalderel.DaldeRelManager;

@RunWith(RobolectricTestRunner.class)
public class Alv2ServiceTest {
    /**
     * One day in milliseconds, 24*60*60*1000 = 86,400,000; the L suffix makes it a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startAuthRefusesTheSerialAndTheServiceStopsCleanly() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // Bluetooth is on and GPS enabled, so the refusals checked below cannot come from a
        // disabled adapter or location provider.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Room 1203 with no other room, and a check-out one day ahead, so the key is not expired
        // when the test runs.
        long keyId = saveKey(1203, 0, new Date(System.currentTimeMillis() + DAY));

        // SerialKey refuses the serial (no signing key is shipped), so the manager never loads keys
        DaldeRelManager manager = new DaldeRelManager(app);
        assertNull(manager.bleKeyManager);
        // false from startAuth and no queued service intent together show that the manager never
        // started the service.
        assertFalse(manager.startAuth());
        assertNull(shadowOf(app).getNextStartedService());

        // the service, started with the intent startAuth would send, refuses it as well
        Intent intent = new Intent();
        intent.setClassName(app, "com.zallania.alv2core.ble.Alv2Service");
        intent.setAction("action_auth");
        // The row id returned by saveKey identifies the stored key; the other extras are
        // thresholds, a scan timeout and the serial from resources.
        intent.putExtra("ext_key_id", keyId);
        intent.putExtra("ext_rssi_th", -70);
        intent.putExtra("ext_common_rssi_th", -65);
        intent.putExtra("ext_scan_timeout", 5000);
        intent.putExtra("ext_serial", app.getString(R.string.hotel_key_serial));
        ServiceController<Alv2Service> controller = Robolectric.buildService(Alv2Service.class, intent);
        // create and startCommand run onCreate and onStartCommand synchronously, so the asserts
        // below see the state after one start.
        Alv2Service service = controller.create().startCommand(0, 1).get();

        // The service went to the foreground before refusing, yet stopped itself, loaded no room
        // key and registered no LE scan callback.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.roomKey);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
        Intent result = lastBroadcast("com.zallania.miwasppservice.action_notify");
        // The defaults -1 and 0 make a missing extra fail these checks.
        assertEquals(100, result.getIntExtra("ext_notify_type", -1));
        assertTrue(result.getIntExtra("ext_result", 0) != 0);
    }

    /** Saves a key for room (and one other room) into alv2_key_db.db; returns its row id. */
    private long saveKey(long room, long otherRoom, Date checkOut) {
        KeyRecord record = new KeyRecord(new byte[220], remoteKey(room, otherRoom, checkOut, "Room"));
        AlvKeyDbHelper helper = new AlvKeyDbHelper(app);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            return record.save(db);
        } finally {
            // Closing in finally releases the database even when save throws.
            helper.close();
        }
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                // The loop keeps overwriting found, so the last matching broadcast wins.
                found = intent;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    /** The 120-byte remote-key block: pos, room, other rooms, check-in/out, time zone, name. */
    private static byte[] remoteKey(long room, long otherRoom, Date checkOut, String name) {
        ByteBuffer buf = ByteBuffer.allocate(120);
        // Layout: room and other room are 4-byte ints at 48 and 52, check-in and check-out are
        // 8-byte times at 72 and 80, a short at 88 and the name from 90, so "Room" fills bytes
        // 90-93; ByteBuffer writes big-endian.
        buf.position(48);
        buf.putInt((int) room);
        buf.putInt((int) otherRoom);
        buf.position(72);
        // Check-in is one day before check-out.
        buf.putLong(checkOut.getTime() - DAY);
        buf.putLong(checkOut.getTime());
        buf.putShort((short) 540);
        buf.put(name.getBytes(StandardCharsets.UTF_8));
        return buf.array();
    }
}
