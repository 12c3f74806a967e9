/*
 * Keeps the local list of BLE keys and drives an external key service through explicit intents.
 * The constructor reads the serial from a resource, wraps it in a SerialKey and loads the keys;
 * any exception there is swallowed. reloadKeys prunes expired rows, reloads the rest and picks the
 * active key. startAuth then uses that key's row id, and stopScan sends a stop action. Both use
 * the serial and context held by bleKeyManager.
 */
package app.dalderel;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import app.alv2.ble.SerialKey;
import app.ble.store.AlvKeyDbHelper;
import app.ble.store.KeyRecord;

import net.velnebex.passport.android.my.R;

public class DaldeRelManager {

	public SerialKey bleKeyManager;
	public List<KeyRecord> keyRecords;
	public KeyRecord activeKey;
	public Context context;

	public DaldeRelManager(Context context) {
		this.context = context;

		try {
			String serial = context.getString(R.string.hotel_key_serial);
			bleKeyManager = new SerialKey(this.context, serial);
			reloadKeys();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Each of the two helpers is closed in finally, so the database is released even if the delete
	 * or the load throws.
	 */
	public final void reloadKeys() {
		// delete expired keys
		SQLiteOpenHelper helper = new AlvKeyDbHelper(context);
		try {
			SQLiteOpenHelper dbHelper = helper;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			KeyRecord.deleteExpired(db);
		} finally {
			helper.close();
		}

		// Empties the old list, which other holders may still reference, before the field is
		// replaced by a fresh load.
		if (keyRecords != null && !keyRecords.isEmpty()) {
			keyRecords.clear();
		}
		helper = new AlvKeyDbHelper(context);
		try {
			SQLiteOpenHelper dbHelper2 = helper;
			SQLiteDatabase db2;
			db2 = dbHelper2.getReadableDatabase();
			keyRecords = KeyRecord.loadAll(db2);
		} finally {
			helper.close();
		}

		KeyRecord active = null;
		// The active key is the last loaded record. For example, with three rows it is index 2. An
		// empty table gives null, which makes startAuth return false.
		if (!keyRecords.isEmpty()) {
			active = keyRecords.get(keyRecords.size() - 1);
		}
		activeKey = active;
	}

	public boolean startAuth() {
		// Without an active key, no intent is sent.
		if (activeKey == null) {
			return false;
		}
		long keyId = activeKey.rowId;
		Intent intent = new Intent();
		// The service is addressed by its class-name string. The key is identified to it by its
		// database row id plus the serial.
		intent.setClassName(bleKeyManager.context.getApplicationContext(), "com.zallania.alv2core.ble.Alv2Service");
		intent.setAction("action_auth");
		intent.putExtra("ext_key_id", keyId);
		intent.putExtra("ext_rssi_th", -70);
		intent.putExtra("ext_common_rssi_th", -65);
		intent.putExtra("ext_scan_timeout", 5000);
		intent.putExtra("ext_serial", bleKeyManager.serialKey);
		// Authentication is started as a foreground service, while stopScan uses a plain
		// startService.
		bleKeyManager.context.startForegroundService(intent);
		return true;
	}

	public void stopScan() {
		Intent intent = new Intent();
		intent.setClassName(bleKeyManager.context.getApplicationContext(), "com.zallania.alv2core.ble.Alv2Service");
		intent.setAction("action_scan_stop");
		intent.putExtra("ext_serial", bleKeyManager.serialKey);
		bleKeyManager.context.startService(intent);
	}
}
