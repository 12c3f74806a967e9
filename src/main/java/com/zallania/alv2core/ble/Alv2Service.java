/*
 * Runs a foreground Bluetooth LE service that scans for lock advertisements, connects to a
 * matching device and drives one of three exchanges chosen by the start intent: presenting a
 * stored room key (action_auth), receiving a new key (action_recv) or writing an RSSI threshold
 * (action_set_rssi). Incoming frames reach onRecvEnd, which dispatches by frame type and command
 * code to the FrameHandler held in activeCallback, and onConnected starts that handler's session
 * through its onError method. The handlers share this service's fields (roomKey, sharedSecret,
 * deviceStore, resultCode, keyStore) and finish through disconnectOrStop. onServiceStopped then
 * broadcasts resultCode with notify type 100, 101 or 102 depending on the handler. onStartCommand
 * must set activeCallback before scanning, because parseAdvertisement and every dispatch read it.
 */
package com.zallania.alv2core.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.util.Log;

import app.alv2.ble.BleExchangeService;
import app.alv2.ble.ByteUtils;
import app.alv2.ble.FrameHandler;
import app.alv2.ble.SignatureVerifier;
import app.alv2.ble.TimeoutTask;
import app.ble.store.AesKey;
import app.ble.store.AlvKeyDbHelper;
import app.ble.store.AuditRecord;
import app.ble.store.LogDbHelper;
import app.ble.store.NgStatus;
import app.ble.store.KeyRecord;
import app.ble.store.TempKeyStore;

import net.velnebex.passport.android.my.R;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Scan state, connection state, scanResult, sharedSecret, deviceStore and sendMessage framing all
 * come from BleExchangeService; this subclass supplies the protocol steps and the advertisement
 * filter.
 */
public class Alv2Service extends BleExchangeService {

	/**
	 * When true, auth sessions look up a cached per-MAC AES key on connect, and on addressType 2
	 * devices they save a new one after success, so later connections can skip key exchange. Set
	 * from ext_key_cache, which defaults to true.
	 */
	public boolean useKeyCache;

	/**
	 * Used only to format dates in log lines.
	 */
	public static DateFormat DATE_FORMAT = new SimpleDateFormat("yy/MM/dd HH:mm");

	/**
	 * Outcome broadcast by onServiceStopped. It starts at 0xfe in onCreate and is overwritten by a
	 * device result byte or by the 0xf8–0xfd values set on local failures.
	 */
	public int resultCode;
	/**
	 * Byte written to the device by rssiCallback, from ext_set_rssi (default 0).
	 */
	public byte setRssi;

	/**
	 * Applied instead of rssiThreshold only to auth-mode advertisements with addressType 0;
	 * defaults to rssiThreshold.
	 */
	public int commonRssiThreshold;

	/**
	 * An advertisement passes when rssiThreshold plus its advertised offset (adInfo.flags) is at
	 * most the received RSSI. For example, a threshold of -100 with an offset of 10 accepts -85,
	 * because -90 <= -85.
	 */
	public int rssiThreshold;
	/**
	 * Room expected in recv mode; it must equal both the advertisement's advCode and the room
	 * decoded from the received KeyRecord.
	 */
	public long recvRoom;
	/**
	 * Loaded by ext_key_id for action_auth; its room and roomIds drive filtering, and its data
	 * fields fill sendAttData and sendCardData.
	 */
	public KeyRecord roomKey;
	/**
	 * The handler that receives every dispatched frame and the onConnected start; it also selects
	 * the filter in parseAdvertisement and the broadcast in onServiceStopped.
	 */
	public FrameHandler activeCallback;
	public TempKeyStore keyStore;
	/**
	 * 120-byte payload from command 514 in recv mode; a KeyRecord can only be built once both this
	 * and tempKey are set.
	 */
	public byte[] remoteKey;
	/**
	 * 220-byte payload from command 513 in recv mode; it is also copied into keyStore and into
	 * preferences.
	 */
	public byte[] tempKey;
	/**
	 * Row id returned by the save in recvCallback, or -1 when a stored room-less key blocked the
	 * save; broadcast as ext_key_id.
	 */
	public long keyId;
	
	/**
	 * Position of authCallback in its session. onReset acts only on KEY_SAVE (persist the key,
	 * then end) and KEY_ATT_DATA (continue with card data).
	 */
	public enum SessionStep {
		KEY_LOAD_REQ,
		KEY_EX_REQ,
		KEY_ATT_DATA,
		KEY_DATA,
		AUDIT_RES,
		KEY_SAVE,
	}

	/**
	 * Position of rssiCallback; onReset finishes only after SET_RSSI has been sent.
	 */
	public enum ServiceRssiState {
		KEY_EX_REQ,
		SET_RSSI,
	}

	/**
	 * Auth session. On connect it either asks the device to load a cached key or starts a fresh
	 * key exchange. Once keys agree it sends attribute data and then card data for addressType
	 * 250, or card data alone otherwise. After that it serves audit writes and handles the
	 * validity result.
	 */
	public FrameHandler authCallback = new FrameHandler() {
		public SessionStep step;

		@Override
		public void onSend(byte[] data, int length) {
			if (handleKeyResponse(data, length)) {
				if (scanResult.addressType == 250) {
					step = SessionStep.KEY_ATT_DATA;
					sendAttData();
				} else {
					step = SessionStep.KEY_DATA;
					sendCardData();
				}
			} else {
				log("鍵交換失敗");
				disconnectOrStop();
			}
		}

		@Override
		public void onReset() {
			log("onTxEnd");
			switch (step) {
			case KEY_SAVE:
				if (deviceStore != null) {
					AlvKeyDbHelper helper = new AlvKeyDbHelper(Alv2Service.this);
					try {
						SQLiteDatabase db = helper.getWritableDatabase();
						// Updates the row when one already exists for this MAC, and saves a new
						// one otherwise.
						if (AesKey.findByMac(db, deviceStore.mac) != null) {
							deviceStore.update(db);
						} else {
							deviceStore.save(db);
						}
						log("SAVE:" + deviceStore.mac + ":" + ByteUtils.toHex(deviceStore.key));
					} finally {
						helper.close();
					}
				}
				disconnectOrStop();
				break;
			case KEY_ATT_DATA:
				step = SessionStep.KEY_DATA;
				sendCardData();
				break;
			}
		}

		@Override
		public void onReadData(byte[] data, int length) {
			if (length >= 3) {
				if (data[2] == 0) {
					log("onAuthRes: Success:00");
					keyStore.reservedE++;
					lastAdvCode = scanResult.advCode;
					lastScanDate = new Date();
					boolean bRet = true;
					// A key-save notification is sent only when the device is addressType 2,
					// caching is on and no cached key was loaded for this MAC. In every other
					// success case the session ends at once with resultCode 0.
					if (scanResult.addressType == 2 && useKeyCache
							&& deviceStore == null) {
						resultCode = data[2];
						step = SessionStep.KEY_SAVE;
						Date checkOut = roomKey.checkOut;
						String addr = getConnectedAddress();
						deviceStore = new AesKey();
						deviceStore.mac = addr;
						// The session key just negotiated becomes the cached key, and it expires
						// with the room key's checkOut.
						deviceStore.key = sharedSecret;
						deviceStore.checkOut = checkOut;
						ByteBuffer buf = ByteBuffer.allocate(5);
						buf.put((byte) 3);
						long time = deviceStore.created.getTime() / 1000;
						// Big-endian 4 bytes of Unix seconds; for example, 0x65A1B2C3 is sent as
						// 65 A1 B2 C3. Bits above 32 are dropped.
						buf.put(new byte[] { (byte) (time >> 24), (byte) (time >> 16), (byte) (time >> 8), (byte) time });
						log("送信:鍵セーブ通知");
						// After this notification is sent, onReset in step KEY_SAVE writes the key
						// row.
						sendMessage(buf.array(), (byte) 1, 200);
					} else {
						bRet = false;
					}
					if (!bRet) {
						resultCode = data[2];
						disconnectOrStop();
					}
					return;
				} else if (data[2] == 0x01 && 20 <= length) {
					log(String.format("onAuthRes: res=%02x", data[4]));
					keyStore.reservedE++;
					resultCode = data[4];
					byte[] record = new byte[16];
					// Bytes 4–19 of the frame form the status record, so record[0] is the same
					// byte logged and stored as resultCode.
					System.arraycopy(data, 4, record, 0, 16);
					NgStatus pref = NgStatus.getInstance(Alv2Service.this);
					pref.error = record[0] & 0xff;
					pref.roomType = record[1] & 0xff;
					pref.spNo = record[2] & 0xff;
					pref.battery = record[3] & 0xff;
					// packed date: 7-bit year, 4-bit month, 5-bit day, 5-bit hour, 6-bit minute
					int year = (record[4] & 0xff) >>> 1;
					// The month spans bit 0 of record[4] and the top three bits of record[5]. For
					// example, record[4]=0x31 and record[5]=0x8F give year 24, month (1<<3)|4=12
					// and day 15.
					int month = (record[4] & 1) << 3 | (record[5] & 0xff) >>> 5;
					int day = record[5] & 0x1f;
					int hour = (record[6] & 0xff) >>> 3;
					// For example, record[6]=0x52 and record[7]=0xA0 give hour 10 and minute
					// (2<<3)|5=21.
					int minute = (record[6] & 7) << 3 | (record[7] & 0xff) >>> 5;
					// Only the fields through the minute are set, so the seconds and milliseconds
					// of the current time remain. The year is offset by 2000, and Calendar months
					// are zero-based.
					Calendar cal = Calendar.getInstance();
					cal.set(year + 2000, month - 1, day, hour, minute);
					pref.date = cal.getTime();
					// Big-endian room number from record bytes 8–11.
					pref.room = (record[8] & 0xff) << 24 | (record[9] & 0xff) << 16 | (record[10] & 0xff) << 8
							| record[11] & 0xff;
					// Mirrors the NgStatus fields into the ng.dat preferences. commit writes
					// synchronously before disconnectOrStop runs.
					SharedPreferences.Editor edit = getSharedPreferences("ng.dat", MODE_PRIVATE).edit();
					edit.putInt("ng.error", pref.error);
					edit.putInt("ng.room_type", pref.roomType);
					edit.putInt("ng.sp_no", pref.spNo);
					edit.putInt("ng.battery", pref.battery);
					edit.putLong("ng.date", pref.date.getTime());
					edit.putLong("ng.room", pref.room);
					edit.commit();
					log(String.format(Locale.US, "error:%02x roomType=%d spNo=%d batt=%d date=%s, room=%d",
							pref.error,
							pref.roomType, pref.spNo, pref.battery, DATE_FORMAT.format(pref.date), pref.room));
					disconnectOrStop();
					return;
				}
			}
			// Reached for frames shorter than 3 bytes, for an unknown result byte, or for result 1
			// with fewer than 20 bytes.
			log("onAuthRes:lengthError");
			disconnectOrStop();
		}

		@Override
		public void onError() {
			String addr = getConnectedAddress();
			log("CONNECTED MAC=" + addr);
			deviceStore = null;
			if (addr != null && useKeyCache) {
				AlvKeyDbHelper helper = new AlvKeyDbHelper(Alv2Service.this);
				try {
					SQLiteDatabase db = helper.getReadableDatabase();
					deviceStore = AesKey.findByMac(db, addr);
				} finally {
					helper.close();
				}
			}
			if (deviceStore != null) {
				step = SessionStep.KEY_LOAD_REQ;
				Date date = deviceStore.created;
				// Key-load request: the byte 4 followed by the cached key's created time as
				// big-endian seconds.
				ByteBuffer buf = ByteBuffer.allocate(5);
				buf.put((byte) 4);
				long time = date.getTime() / 1000;
				buf.put(new byte[] { (byte) (time >> 24), (byte) (time >> 16), (byte) (time >> 8), (byte) time });
				log("送信:鍵ロード要求");
				sendMessage(buf.array(), (byte) 1, 200);
			} else {
				step = SessionStep.KEY_EX_REQ;
				if (!startKeyExchange()) {
					disconnectOrStop();
				}
			}
		}

		@Override
		public void onAck(byte[] data, int length) {
			boolean result = false;
			if (9 <= length) {
				log("受信:鍵ロード応答:" + data[1]);
				if (data[1] == 0x00) {
					long server = deviceStore.created.getTime() / 1000;
					long client = ByteUtils.readInt(data, 2);
					log(String.format(Locale.US, "s/n store:%d-recv:%d", server, client));
					boolean b = (client == server);
					int check = 0;
					for (byte b2 : deviceStore.key) {
						check += b2 & 0xff;
					}
					int check2 = ByteUtils.readInt(data, 6);
					log(String.format(Locale.US, "sum store:%d-recv:%d", check, check2));
					b = b && (check == check2);
					if (b) {
						keyExchanged = true;
						sharedSecret = deviceStore.key;
						result = true;
					} else {
						log("sum不一致");
					}
				}
			} else {
				log("invalid format");
			}
			if (result) {
				if (scanResult.addressType == 250) {
					step = SessionStep.KEY_ATT_DATA;
					sendAttData();
				} else {
					step = SessionStep.KEY_DATA;
					sendCardData();
				}
			} else {
				// Any mismatch or failure status discards the cache and falls back to a full key
				// exchange on the same connection.
				deviceStore = null;
				step = SessionStep.KEY_EX_REQ;
				startKeyExchange();
			}
		}

		@Override
		public void onWriteData(byte[] data, int length) {
			// ログ書き込み要求
			boolean result = false;
			LogDbHelper helper = new LogDbHelper(Alv2Service.this);
			try {
				if (12 <= length && 12 <= data.length) {
					helper.database = helper.getWritableDatabase();
					byte[] raw = new byte[8];
					System.arraycopy(data, 4, raw, 0, 8);
					AuditRecord record = new AuditRecord(raw);
					log(String.format(Locale.US, "date=%s roomType=%d, room=%d, batt=%d",
							DATE_FORMAT.format(record.date),
							record.roomType, record.room, record.battery));
					record.save(helper.database);
					result = true;
				} else {
					log("invalid format");
				}
			} catch (Exception e) {
				log(Log.getStackTraceString(e));
			} finally {
				helper.close();
			}
			step = SessionStep.AUDIT_RES;
			int res = (result ? 0x00: 0x01);
			// Three bytes: command 516 as a big-endian short (the ByteBuffer default), then the
			// status.
			ByteBuffer buf = ByteBuffer.allocate(3);
			buf.putShort((short) 516);
			buf.put((byte) res);
			log("送信:オーディット応答");
			sendMessage(buf.array(), (byte) 3, 200);
		}
	};

	/**
	 * Key-receive session. Command 513 supplies the 220-byte tempKey and command 514 the 120-byte
	 * remoteKey, in that order. The tempKey is then sent back for verification, and a 517 success
	 * stores the combined KeyRecord.
	 */
	public FrameHandler recvCallback = new FrameHandler() {
		@Override
		public void onReadData(byte[] data, int length) {
			boolean result = false;
			// Both payloads must already be present, so a 517 arriving before 513 and 514 is
			// rejected as out of order.
			if (remoteKey != null && tempKey != null) {
				if (length >= 3) {
					if (data[2] == 0x00) {
						log("onAuthRes Success:00");
						result = true;
					} else {
						log(String.format("onAuthRes ERROR:res=%02x", data[2]));
						resultCode = data[2];
					}
				} else {
					log("onAuthRes 不正なコマンドを受診");
				}
			} else {
				log("onAuthRes 不正な順序でコマンドを受診");
			}
			if (result) {
				byte[] recordKey = keyStore.tempKey;
				KeyRecord record = new KeyRecord(recordKey, remoteKey);
				AlvKeyDbHelper helper = new AlvKeyDbHelper(Alv2Service.this);
				try {
					SQLiteDatabase db = helper.getWritableDatabase();
					if (record.room == 0) {
						// a key without room expires at the end of 2099 and replaces all stored keys
						Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						cal.clear();
						cal.set(2099, Calendar.DECEMBER, 31, 23, 59);
						record.checkOut = cal.getTime();
						db.delete("alv2_key", null, null);
						keyId = record.save(db);
					} else {
						// a stored key without room blocks saving further keys
						List<KeyRecord> loadAll = KeyRecord.loadAll(db);
						boolean multi = false;
						for (KeyRecord record2 : loadAll) {
							if (record2.room == 0) {
								multi = true;
								break;
							}
						}
						if (!multi) {
							keyId = record.save(db);
						} else {
							// -1 tells the receiver of the broadcast that nothing was stored, even
							// though resultCode is 0.
							keyId = -1;
						}
					}
				} finally {
					helper.close();
				}
				resultCode = 0;
				broadcastNotify(111, 0);
				lastActivity = new Date();
				eventCount = 500;
				// On success the service moves to WAIT_DISC rather than calling disconnectOrStop;
				// 111 is broadcast immediately.
				setState(ConnState.WAIT_DISC);
			} else {
				disconnectOrStop();
			}
		}

		@Override
		public void onNotify(byte[] data, int length) {
			boolean result = false;
			// Needs the 2-byte command plus 120 bytes, so at least 122. A shorter frame leaves
			// remoteKey as it was.
			if (120 <= length - 2) {
				remoteKey = new byte[120];
				System.arraycopy(data, 2, remoteKey, 0, remoteKey.length);
			}
			if (tempKey != null && remoteKey != null) {
				KeyRecord record = new KeyRecord(tempKey, remoteKey);
				// A room mismatch sets 0xfe and writes command 5 to the device before
				// disconnecting.
				if (record.room != recvRoom) {
					resultCode = 0xfe;
				} else {
					result = true;
				}
				if (result) {
					// 2-byte command 513 plus the 220-byte key fill the 222-byte request exactly.
					byte[] request = new byte[222];
					ByteBuffer buf = ByteBuffer.wrap(request);
					buf.putShort((short) 513);
					buf.put(keyStore.tempKey);
					log("送信:カードデータVERIFY");
					sendMessage(request, (byte) 3, 2000);
				} else {
					writeCommand((short) 5, null);
					disconnectOrStop();
				}
			} else {
				log("不正な順序でコマンドを受信");
				disconnectOrStop();
			}
		}

		@Override
		public void onComplete(byte[] data, int length) {
			// 鍵情報通知
			if (220 <= length - 2) {
				tempKey = new byte[220];
				System.arraycopy(data, 2, tempKey, 0, tempKey.length);
				keyStore.tempKey = tempKey;
				SharedPreferences pref = getSharedPreferences("alv2_core.dat", MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("temp.temp_key", ByteUtils.toHex(keyStore.tempKey));
				edit.commit();
			}
		}

		@Override
		public void onError() {
			String addr = getConnectedAddress();
			log("CONNECTED-PC:" + addr);
			startKeyExchange();
		}

		@Override
		public void onSend(byte[] data, int length) {
			if (!handleKeyResponse(data, length)) {
				log("鍵交換失敗");
				disconnectOrStop();
			}
		}
	};

	/**
	 * RSSI session: key exchange, then command 769 carrying setRssi. Completion in state SET_RSSI
	 * sets result 0 and ends the session.
	 */
	public FrameHandler rssiCallback = new FrameHandler() {
		public ServiceRssiState rssiState;

		@Override
		public void onSend(byte[] data, int i) {
			if (handleKeyResponse(data, i)) {
				rssiState = ServiceRssiState.SET_RSSI;
				byte rssi = setRssi;
				ByteBuffer buf = ByteBuffer.allocate(3);
				buf.putShort((short) 769);
				buf.put(rssi);
				log("送信:RSSI閾値");
				sendMessage(buf.array(), (byte) 3, 200);
			} else {
				log("鍵交換失敗");
				disconnectOrStop();
			}
		}

		@Override
		public void onReset() {
			if (rssiState == ServiceRssiState.SET_RSSI) {
				resultCode = 0;
				log("RSSI設定完了");
				disconnectOrStop();
			}
		}

		@Override
		public void onError() {
			String address = getConnectedAddress();
			log("CONNECTED-PC:" + address);
			rssiState = ServiceRssiState.KEY_EX_REQ;
			startKeyExchange();
		}
	};

	/**
	 * The result parameter is sent as ext_notify_type, res as ext_result, and the MAC under
	 * ext_bt_max.
	 */
	public final void sendBroadcast2(String macAddress, int result, int res, long roomId, int addressType) {
		log(String.format("sendBroadcast res=%02x", res));
		Intent intent = new Intent("com.zallania.miwasppservice.action_notify");
		intent.putExtra("ext_notify_type", result);
		intent.putExtra("ext_result", res);
		intent.putExtra("ext_unlock_room", roomId);
		intent.putExtra("ext_unlock_room_type", addressType);
		intent.putExtra("ext_bt_max", macAddress);
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		keyStore = TempKeyStore.getInstance(this);
		resultCode = 0xfe;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			disconnectOrStop();
			return START_NOT_STICKY;
		}

		// startForegroundService needs startForeground even when the request is then refused
		Intent intent2 = new Intent(this, Alv2Service.class);
		intent2.setAction("action_scan_stop");
		// Tapping the notification delivers action_scan_stop back to this service.
		PendingIntent stopIntent = PendingIntent.getService(this, 100, intent2, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder build = new Notification.Builder(this);
		build.setSmallIcon(android.R.drawable.ic_menu_search);
		build.setContentTitle(getString(R.string.ble_notify_title));
		build.setContentText(getString(R.string.ble_notify_message));
		build.setContentIntent(stopIntent);
		NotificationChannel channel = new NotificationChannel("default",
				getString(R.string.ble_notify_title), NotificationManager.IMPORTANCE_LOW);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(channel);
		build.setChannelId("default");
		Notification notification = build.build();
		// Used first as the foreground notification id, then replaced by the action's scan
		// timeout. If no action matched, the scan starts with eventId 1000.
		int timeout = 1000;
		startForeground(timeout, notification);

		String serial = intent.getStringExtra("ext_serial");
		if (!SignatureVerifier.isValidSerial(serial)) {
			disconnectOrStop();
			return START_NOT_STICKY;
		}

		if ("action_scan_stop".equals(intent.getAction())) {
			// Ignored once the session is already winding down in WAIT_DISC or WAIT_STOP.
			if (state != ConnState.WAIT_DISC && state != ConnState.WAIT_STOP) {
				stopScan();
				resultCode = (int) 0xfc;
				disconnectOrStop();
			}
			return START_NOT_STICKY;
		}

		if ("action_auth".equals(intent.getAction())) {
			if (state == ConnState.DISC) {
				long keyId = intent.getLongExtra("ext_key_id", -1);
				AlvKeyDbHelper helper = new AlvKeyDbHelper(this);
				try {
					SQLiteDatabase db = helper.getReadableDatabase();
					roomKey = KeyRecord.findById(db, keyId);
				} finally {
					helper.close();
				}
				if (roomKey == null) {
					log("鍵データがありません");
					resultCode = (int) 0xfb;
					disconnectOrStop();
					return START_NOT_STICKY;
				}
				activeCallback = authCallback;
				// Defaults to -100 dBm when the extra is absent.
				rssiThreshold = intent.getIntExtra("ext_rssi_th", -100);
				commonRssiThreshold = intent.getIntExtra("ext_common_rssi_th", rssiThreshold);
				timeout = intent.getIntExtra("ext_scan_timeout", 10000);
				useKeyCache = intent.getBooleanExtra("ext_key_cache", true);
				addressFilter = intent.getStringArrayExtra("ext_filter_mac");
				errorCount = 0;
				log(String.format(Locale.US, "scan_auth room=%d", roomKey.room));
			}
		} else if ("action_recv".equals(intent.getAction())) {
			if (state == ConnState.DISC) {
				activeCallback = recvCallback;
				rssiThreshold = intent.getIntExtra("ext_rssi_th", -100);
				timeout = intent.getIntExtra("ext_scan_timeout", 10000);
				recvRoom = intent.getLongExtra("ext_recv_room", -1);
				errorCount = 60;
				log(String.format(Locale.US, "scan_recv room=%d", recvRoom));
			}
		} else if ("action_set_rssi".equals(intent.getAction())) {
			if (state == ConnState.DISC) {
				activeCallback = rssiCallback;
				rssiThreshold = intent.getIntExtra("ext_rssi_th", -100);
				commonRssiThreshold = intent.getIntExtra("ext_common_rssi_th", rssiThreshold);
				timeout = intent.getIntExtra("ext_scan_timeout", 10000);
				setRssi = intent.getByteExtra("ext_set_rssi", (byte) 0x00);
			}
		}

		if (state == ConnState.DISC) {
			String s = null;
			boolean bRet = true;
			// The manager and adapter are fetched lazily and kept in fields for later starts.
			if (bluetoothManager == null && (bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE)) == null) {
				s = "Unable to initialize BluetoothManager.";
				log(s);
				bRet = false;
			} else if (bluetoothAdapter == null && (bluetoothAdapter = bluetoothManager.getAdapter()) == null) {
				s = "Unable to obtain a BluetoothAdapter.";
				log(s);
				bRet = false;
			} else if (!bluetoothAdapter.isEnabled()) {
				s = "bluetooth adapter is off";
				log(s);
				bRet = false;
			} else {
				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				// Neither the GPS nor the network provider enabled counts as the same failure
				// (0xfd) as Bluetooth being unavailable.
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
						&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					bRet = false;
				}
			}
			if (!bRet) {
				resultCode = 0xfd;
				disconnectOrStop();
				return START_NOT_STICKY;
			}
			boolean b = false;
			PackageManager pm = getPackageManager();
			String pkg = getPackageName();
			int perm = pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", pkg);
			if (perm == PackageManager.PERMISSION_GRANTED) {
				b = true;
			}
			if (!b) {
				resultCode = 0xf8;
				disconnectOrStop();
				return START_NOT_STICKY;
			}
			if (state == ConnState.DISC) {
				log("スキャン開始");
				eventId = timeout;
				this.flags = 0;
				lastActivity = new Date();
				setState(ConnState.SCAN);
				// A null UUID filter scans all devices, with this service as the callback.
				// TimeoutTask then runs every 20 ms starting now.
				if (bluetoothAdapter.startLeScan(null, this)) {
					timer = new Timer();
					timer.schedule(new TimeoutTask(this), new Date(), 20);
					b = true;
				} else {
					setState(ConnState.DISC);
					log("初期化異常：停止しました");
					b = false;
				}
			}
			if (b) {
				return START_NOT_STICKY;
			}
			log("スキャンの開始に失敗しました");
			disconnectOrStop();
			return START_NOT_STICKY;
		}
		return START_NOT_STICKY;
	}

	@Override
	public AdvertisementInfo parseAdvertisement(byte[] adv, int rssi) {
		AdvertisementInfo adInfo = super.parseAdvertisement(adv, rssi);
		if (adInfo != null) {
			log(String.format(Locale.ROOT, "ADV:roomType=%d, room=%d, rssi_offset=%d, recvRssi=%d",
					adInfo.addressType, adInfo.advCode, adInfo.flags, rssi));
			log(String.format(Locale.US, "rssiTh:%d, commonRssiTh:%d", rssiThreshold, commonRssiThreshold));
			if (activeCallback == recvCallback) {
				if (rssiThreshold + adInfo.flags <= rssi
						&& adInfo.addressType == 0xff
						&& adInfo.advCode == recvRoom) {
					return adInfo;
				}
			} else if (activeCallback == rssiCallback) {
				if (rssiThreshold + adInfo.flags <= rssi
						&& adInfo.addressType != 0xff) {
					return adInfo;
				}
			} else {
				if ((adInfo.addressType == 2 || adInfo.addressType == 250)) {
					if (rssiThreshold + adInfo.flags <= rssi) {
						boolean found = false;
						if (adInfo.addressType == 250) {
							// Type 250 needs an exact, non-zero room. Type 2 treats a room-0 key
							// as matching any room, and otherwise also accepts any of roomIds.
							if (roomKey.room != 0 && roomKey.room == adInfo.advCode) {
								found = true;
							}
						} else {
							if (roomKey.room == 0 || roomKey.room == adInfo.advCode) {
								found = true;
							} else {
								for (long id : roomKey.roomIds) {
									if (id == adInfo.advCode) {
										found = true;
										break;
									}
								}
							}
						}
						if (found) {
							this.flags = 2;
							return adInfo;
						}
						this.flags = 1;
					}
				} else if (adInfo.addressType != 0xff) {
					// Other non-0xff types are accepted on signal strength alone, with addressType
					// 0 using the common threshold.
					int tmpThreshold = adInfo.addressType == 0 ? commonRssiThreshold : rssiThreshold;
					if (tmpThreshold + adInfo.flags <= rssi) {
						this.flags = 2;
						return adInfo;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onRecvEnd(byte type, byte[] data, int length) {
		log(String.format("受信:%02x:%s", type, ByteUtils.toHexRange(data, 0, length)));
		switch (type) {
		case 0:
			handleResponse(data);
			break;
		case 1:
			if (length < 1 || data.length < 1) {
				log("データ異常");
				disconnectOrStop();
				break;
			}
			switch (data[0]) {
			case 2:
				activeCallback.onSend(data, length);
				break;
			case 5:
				activeCallback.onAck(data, length);
				break;
			}
			break;
		case 2:
			// Checking data.length against length keeps ByteBuffer.wrap from throwing when length
			// overstates the array.
			if (data.length < 2 || length < 2 || data.length < length) {
				log("データ異常");
				disconnectOrStop();
			} else {
				// CMD code
				ByteBuffer buf = ByteBuffer.wrap(data, 0, length);
				int cmd = buf.getShort();
				switch (cmd) {
				case 513:
					log("受信:キー情報通知");
					activeCallback.onComplete(data, length);
					break;
				case 514:
					log("受信:キー付属情報通知");
					activeCallback.onNotify(data, length);
					break;
				case 515:
					log("受信:オーディット書込み要求");
					activeCallback.onWriteData(data, length);
					break;
				case 517:
					// Logs the byte after the command, which is the result byte that onReadData
					// reads at offset 2.
					log("受信:有効判定結果通知:" + (buf.hasRemaining() ? String.valueOf(buf.get()) : ""));
					activeCallback.onReadData(data, length);
					break;
				default:
					log("受信:未対応のコマンド:");
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnected() {
		activeCallback.onError();
	}

	@Override
	public void onServiceStopped() {
		if (activeCallback == recvCallback) {
			if (resultCode == 0xfe && scanResult == null) {
				resultCode = 0xf9;
			}
			log(String.format("sendBroadcastRecvKeyId res=%02x", resultCode));
			Intent intent = new Intent("com.zallania.miwasppservice.action_notify");
			intent.putExtra("ext_notify_type", 101);
			intent.putExtra("ext_result", resultCode);
			intent.putExtra("ext_key_id", keyId);
			sendBroadcast(intent);
		} else if (activeCallback == rssiCallback) {
			if (resultCode == 0xfe) {
				resultCode = 0xf9;
			}
			log(String.format(Locale.US, "sendBroadcast type=%d res=%02x", 102, resultCode));
			Intent intent = new Intent("com.zallania.miwasppservice.action_notify");
			intent.putExtra("ext_notify_type", 102);
			intent.putExtra("ext_result", resultCode);
			sendBroadcast(intent);
		} else {
			String unlockRoom = "";
			int unlockRoomType = 0;
			long advCode = 0;
			if (scanResult != null) {
				unlockRoom = scanResult.address;
				advCode = scanResult.advCode;
				unlockRoomType = scanResult.addressType;
			} else if (resultCode == 0xfe) {
				if (flags == 0) {
					resultCode = 0xf9;
				} else if (flags == 1) {
					resultCode = 0xfa;
				}
			}
			sendBroadcast2(unlockRoom, 100, resultCode, advCode, unlockRoomType);
		}
	}

	public void sendAttData()
	{
		ByteBuffer buf = ByteBuffer.allocate(138);
		buf.putShort((short) 514);
		buf.put(roomKey.pos);
		buf.putInt((int) roomKey.room);
		buf.putInt((int) ((roomKey.roomIds != null && roomKey.roomIds.size() >= 1) ? roomKey.roomIds.get(0) : 0));
		buf.putInt((int) ((roomKey.roomIds != null && roomKey.roomIds.size() >= 2) ? roomKey.roomIds.get(1) : 0));
		buf.putInt((int) ((roomKey.roomIds != null && roomKey.roomIds.size() >= 3) ? roomKey.roomIds.get(2) : 0));
		buf.putInt((int) ((roomKey.roomIds != null && roomKey.roomIds.size() >= 4) ? roomKey.roomIds.get(3) : 0));
		buf.putInt((int) ((roomKey.roomIds != null && roomKey.roomIds.size() >= 5) ? roomKey.roomIds.get(4) : 0));
		buf.putLong(roomKey.checkIn.getTime());
		buf.putLong(roomKey.checkOut.getTime());
		buf.putShort((short) roomKey.timeZone);
		byte[] key = roomKey.keyName.getBytes(Charset.forName("UTF-8"));
		// A 10-byte name is followed by 20 zero bytes. A 40-byte name is cut to its first 30
		// bytes, which may split a multi-byte character.
		if (key.length < 30) {
			buf.put(key);
			buf.put(new byte[30 - key.length]);
		} else {
			buf.put(key, 0, 30);
		}
		long date = 0;
		NgStatus pref = NgStatus.getInstance(this);
		if (pref == null || pref.error == 0) {
			buf.putInt(0);
			buf.put((byte) 0);
			buf.put((byte) 0);
			buf.put((byte) 0);
			buf.put((byte) 0);
			date = 0;
		} else {
			buf.putInt((int) pref.room);
			buf.put((byte) pref.error);
			buf.put((byte) pref.roomType);
			buf.put((byte) pref.spNo);
			buf.put((byte) pref.battery);
			date = pref.date.getTime();
		}
		buf.putLong(date);

		log("送信:ATTデータ");
		sendMessage(buf.array(), (byte) 3, 2000);
	}

	public void sendCardData() {
		// Command 513 followed by basic, ext1, ext2 and free, in that order, within 220 bytes.
		ByteBuffer buf = ByteBuffer.allocate(222);
		buf.putShort((short) 513);
		buf.put(roomKey.basic);
		buf.put(roomKey.ext1);
		buf.put(roomKey.ext2);
		buf.put(roomKey.free);
		log("送信:カードデータ");
		sendMessage(buf.array(), (byte) 3, 1500);
	}
}
