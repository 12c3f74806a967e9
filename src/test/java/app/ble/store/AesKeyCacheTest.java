package app.ble.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.dalderel.DaldeRelManager;

@RunWith(RobolectricTestRunner.class)
public class AesKeyCacheTest {
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void cachedLockKeysLastADayAndExpiredOnesAreDroppedOnReload() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        AesKey fresh = new AesKey();
        fresh.mac = "AA:00:00:00:00:01";
        fresh.key = new byte[16];
        assertEquals(24 * HOUR, fresh.checkOut.getTime() - fresh.created.getTime());
        // the dropping keeps an hour of grace after check-out
        AesKey late = key("AA:00:00:00:00:02", now - 30 * 60 * 1000L - 24 * HOUR);
        AesKey old = key("AA:00:00:00:00:03", now - 2 * HOUR - 24 * HOUR);
        AlvKeyDbHelper helper = new AlvKeyDbHelper(app);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            fresh.save(db);
            late.save(db);
            old.save(db);
        } finally {
            helper.close();
        }

        new DaldeRelManager(app).reloadKeys();

        helper = new AlvKeyDbHelper(app);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            AesKey read = AesKey.findByMac(db, fresh.mac);
            assertNotNull(read);
            assertEquals(fresh.checkOut, read.checkOut);
            assertNotNull(AesKey.findByMac(db, late.mac));
            assertNull(AesKey.findByMac(db, old.mac));
        } finally {
            helper.close();
        }
    }

    /** A cached lock key made at the given time, kept for a day. */
    private static AesKey key(String mac, long created) {
        AesKey key = new AesKey();
        key.mac = mac;
        key.key = new byte[16];
        key.created = new Date(created);
        key.checkOut = new Date(created + 24 * HOUR);
        return key;
    }
}
