package app.alv2.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;

import com.uecc.UEccUtility;
import com.zallania.alv2core.ble.Alv2Service;

import net.velnebex.passport.android.my.R;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.util.BigIntegers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.ble.store.AlvKeyDbHelper;
import app.ble.store.KeyRecord;
import app.dalderel.DaldeRelManager;

@RunWith(RobolectricTestRunner.class)
public class Alv2ServiceTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startAuthRefusesTheSerialAndTheServiceStopsCleanly() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        long keyId = saveKey(1203, 0, new Date(System.currentTimeMillis() + DAY));

        // SerialKey refuses the serial (no signing key is shipped), so the manager never loads keys
        DaldeRelManager manager = new DaldeRelManager(app);
        assertNull(manager.bleKeyManager);
        assertFalse(manager.startAuth());
        assertNull(shadowOf(app).getNextStartedService());

        // the service, started with the intent startAuth would send, refuses it as well
        Intent intent = new Intent();
        intent.setClassName(app, "com.zallania.alv2core.ble.Alv2Service");
        intent.setAction("action_auth");
        intent.putExtra("ext_key_id", keyId);
        intent.putExtra("ext_rssi_th", -70);
        intent.putExtra("ext_common_rssi_th", -65);
        intent.putExtra("ext_scan_timeout", 5000);
        intent.putExtra("ext_serial", app.getString(R.string.hotel_key_serial));
        ServiceController<Alv2Service> controller = Robolectric.buildService(Alv2Service.class, intent);
        Alv2Service service = controller.create().startCommand(0, 1).get();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.roomKey);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
        Intent result = lastBroadcast("com.zallania.miwasppservice.action_notify");
        assertEquals(100, result.getIntExtra("ext_notify_type", -1));
        assertTrue(result.getIntExtra("ext_result", 0) != 0);
    }

    @Test
    public void receivedKeyIsSavedInTheKeyDatabaseAndReadBack() {
        Alv2Service service = Robolectric.buildService(Alv2Service.class).create().get();
        service.activeCallback = service.recvCallback;
        service.recvRoom = 1203;
        service.state = BleExchangeService.ConnState.IDLE;
        service.keyExchanged = true;
        service.sharedSecret = new byte[16];
        byte[] temp = new byte[220];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = (byte) i;
        }
        Date checkOut = new Date(System.currentTimeMillis() + DAY);

        // the key issuer's frames, as GattCallback hands them on once decrypted
        service.onRecvEnd((byte) 2, frame(513, temp), 222);
        service.onRecvEnd((byte) 2, frame(514, remoteKey(1203, 1204, checkOut, "Room 1203")), 122);
        service.onRecvEnd((byte) 2, new byte[] { 2, 5, 0 }, 3);

        assertTrue(service.keyId > 0);
        Intent received = lastBroadcast("com.zallania.miwasppservice.action_mnt_notify");
        assertEquals(111, received.getIntExtra("ext_notify_type", -1));
        assertEquals(0, received.getIntExtra("ext_result", -1));

        DaldeRelManager manager = new DaldeRelManager(app);
        manager.reloadKeys();
        KeyRecord key = manager.activeKey;
        assertEquals(service.keyId, key.rowId);
        assertEquals(1203, key.room);
        assertEquals(Collections.singletonList(1204L), key.roomIds);
        assertEquals(checkOut, key.checkOut);
        assertEquals("Room 1203", key.keyName);
        assertArrayEquals(Arrays.copyOfRange(temp, 0, 28), key.basic);
        assertArrayEquals(Arrays.copyOfRange(temp, 124, 220), key.free);
    }

    @Test
    public void encryptedFrameIsSentInChunksAndReassembledByThePeer() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        Alv2Service phone = Robolectric.buildService(Alv2Service.class).create().get();
        Alv2Service lock = Robolectric.buildService(Alv2Service.class).create().get();
        Recorder phoneHandler = new Recorder();
        Recorder lockHandler = new Recorder();
        phone.activeCallback = phoneHandler;
        lock.activeCallback = lockHandler;
        End phoneEnd = new End(phone, device);
        End lockEnd = new End(lock, device);
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 7);
        phone.sharedSecret = key;
        phone.keyExchanged = true;
        lock.sharedSecret = key;
        byte[] message = frame(513, new byte[18]);
        message[5] = 42;

        phone.sendMessage(message, (byte) 3, 200);
        // 16-byte IV + 32 bytes of AES-CBC = 48 bytes: chunk 0 carries 16, chunk 1 19, chunk 2 13
        assertEquals(BleExchangeService.ConnState.TX_END, phone.state);
        assertEquals(3, phoneEnd.sent.size());
        assertArrayEquals(new byte[] { 0, 3, 0, 48 }, Arrays.copyOf(phoneEnd.sent.get(0), 4));
        assertEquals(20, phoneEnd.sent.get(0).length);
        assertEquals(1, phoneEnd.sent.get(1)[0]);
        assertEquals(20, phoneEnd.sent.get(1).length);
        assertEquals(2, phoneEnd.sent.get(2)[0]);
        assertEquals(14, phoneEnd.sent.get(2).length);

        End.pump(phoneEnd, lockEnd);
        assertArrayEquals(message, lockHandler.complete);
        assertEquals(1, lockEnd.sent.size());
        assertArrayEquals(new byte[] { 0, 0, 0, 2, 0, 6 }, lockEnd.sent.get(0));
        assertEquals(BleExchangeService.ConnState.IDLE, phone.state);
        assertEquals(1, phoneHandler.resets);
    }

    @Test
    public void advertisementFilterKeepsOnlyTheKeysRoomsInRange() {
        Alv2Service service = Robolectric.buildService(Alv2Service.class).create().get();
        service.activeCallback = service.authCallback;
        service.roomKey = new KeyRecord();
        service.roomKey.room = 1203;
        service.roomKey.roomIds.add(1204L);
        service.rssiThreshold = -70;
        service.commonRssiThreshold = -65;

        BleExchangeService.AdvertisementInfo info = service.parseAdvertisement(advert(true, 2, 1203, 0), -60);
        assertEquals(1203, info.advCode);
        assertEquals(2, service.flags);
        assertNotNull(service.parseAdvertisement(advert(true, 2, 1204, 0), -60));
        assertNull(service.parseAdvertisement(advert(true, 2, 1203, 0), -75));
        assertNotNull(service.parseAdvertisement(advert(true, 2, 1203, -10), -75));
        assertNull(service.parseAdvertisement(advert(false, 2, 1203, 0), -60));
        // a lock with ATT data (type 250) must be the key's own room, not one of its other rooms
        assertNotNull(service.parseAdvertisement(advert(true, 250, 1203, 0), -60));
        assertNull(service.parseAdvertisement(advert(true, 250, 1204, 0), -60));
        // common doors (type 0) use the common threshold; key issuers (0xFF) are not unlocked
        assertNull(service.parseAdvertisement(advert(true, 0, 77, 0), -68));
        assertNotNull(service.parseAdvertisement(advert(true, 0, 77, 0), -60));
        assertNull(service.parseAdvertisement(advert(true, 0xFF, 1203, 0), -40));
        // another room is a mismatch (flags 1: reported as 0xfa when nothing else is found)
        assertNull(service.parseAdvertisement(advert(true, 2, 999, 0), -60));
        assertEquals(1, service.flags);
    }

    @Test
    public void keyExchangeGivesBothSidesOneSecretAndSignaturesAreChecked() throws Exception {
        Alv2Service service = Robolectric.buildService(Alv2Service.class).create().get();
        service.state = BleExchangeService.ConnState.IDLE;
        assertTrue(service.startKeyExchange());
        byte[] request = service.sendBuffer;
        assertEquals(41, request.length);
        assertEquals(1, request[0]);

        UEccUtility ecc = new UEccUtility();
        byte[] lockPub = new byte[40];
        byte[] lockPriv = new byte[20];
        byte[] lockSecret = new byte[20];
        assertEquals(1, ecc.jniMakeKey(lockPub, lockPriv));
        assertEquals(1, ecc.jniSharedSecret(Arrays.copyOfRange(request, 1, 41), lockPriv, lockSecret));
        byte[] reply = new byte[41];
        reply[0] = 2;
        System.arraycopy(lockPub, 0, reply, 1, 40);
        assertTrue(service.handleKeyResponse(reply, reply.length));
        assertArrayEquals(Arrays.copyOf(lockSecret, 16), service.sharedSecret);
        // a peer key that is not on the curve is refused
        reply[40] ^= 1;
        assertFalse(service.handleKeyResponse(reply, reply.length));
        assertFalse(service.keyExchanged);

        byte[] serial = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(serial);
        byte[] sig = sign(lockPriv, hash);
        assertEquals(1, ecc.jniVerify(lockPub, hash, sig));
        hash[0] ^= 1;
        assertEquals(0, ecc.jniVerify(lockPub, hash, sig));
        // the app's own check has no signing key, so even a well-signed serial is refused
        assertFalse(SignatureVerifier.isValidSerial(ByteUtils.toHex(serial) + ByteUtils.toHex(sig)));
    }

    /** Saves a key for room (and one other room) into alv2_key_db.db; returns its row id. */
    private long saveKey(long room, long otherRoom, Date checkOut) {
        KeyRecord record = new KeyRecord(new byte[220], remoteKey(room, otherRoom, checkOut, "Room"));
        AlvKeyDbHelper helper = new AlvKeyDbHelper(app);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            return record.save(db);
        } finally {
            helper.close();
        }
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    /** The 120-byte remote-key block: pos, room, other rooms, check-in/out, time zone, name. */
    private static byte[] remoteKey(long room, long otherRoom, Date checkOut, String name) {
        ByteBuffer buf = ByteBuffer.allocate(120);
        buf.position(48);
        buf.putInt((int) room);
        buf.putInt((int) otherRoom);
        buf.position(72);
        buf.putLong(checkOut.getTime() - DAY);
        buf.putLong(checkOut.getTime());
        buf.putShort((short) 540);
        buf.put(name.getBytes(StandardCharsets.UTF_8));
        return buf.array();
    }

    /** A command frame: the command (u16) and its data. */
    private static byte[] frame(int cmd, byte[] data) {
        return ByteBuffer.allocate(2 + data.length).putShort((short) cmd).put(data).array();
    }

    /** A scan record: flags, the service UUID (when withUuid) and the lock's manufacturer block. */
    private static byte[] advert(boolean withUuid, int roomType, long room, int rssiOffset) {
        ByteBuffer buf = ByteBuffer.allocate(31);
        buf.put(new byte[] { 2, 0x01, 0x06 });
        if (withUuid) {
            ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            uuid.putLong(BleExchangeService.SERVICE_UUID.getLeastSignificantBits());
            uuid.putLong(BleExchangeService.SERVICE_UUID.getMostSignificantBits());
            buf.put((byte) 17).put((byte) 0x07).put(uuid.array());
        }
        buf.put((byte) 7).put((byte) 0xFF).put((byte) roomType).putInt((int) room).put((byte) rssiOffset);
        return Arrays.copyOf(buf.array(), buf.position());
    }

    private static byte[] sign(byte[] priv, byte[] hash) {
        X9ECParameters curve = CustomNamedCurves.getByName("secp160r1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
        ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
        signer.init(true, new ECPrivateKeyParameters(new BigInteger(1, priv), domain));
        BigInteger[] rs = signer.generateSignature(hash);
        byte[] sig = new byte[40];
        BigIntegers.asUnsignedByteArray(rs[0], sig, 0, 20);
        BigIntegers.asUnsignedByteArray(rs[1], sig, 20, 20);
        return sig;
    }

    /** Records what the service hands its frame handler. */
    private static class Recorder extends FrameHandler {
        byte[] complete;
        int resets;

        @Override
        public void onSend(byte[] buf, int len) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onComplete(byte[] buf, int len) {
            complete = Arrays.copyOf(buf, len);
        }

        @Override
        public void onReset() {
            resets++;
        }
    }

    /** One end of a GATT link kept in memory: what its service writes waits in sent for the peer. */
    private static class End extends GattCallback {
        final List<byte[]> sent = new ArrayList<>();
        final BluetoothGatt gatt;
        final BluetoothGattCharacteristic notify;
        int delivered;

        End(BleExchangeService service, BluetoothDevice device) {
            super(service);
            gatt = ShadowBluetoothGatt.newInstance(device);
            shadowOf(gatt).setGattCallback(this);
            BluetoothGattService gattService = new BluetoothGattService(BleExchangeService.SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleExchangeService.WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            notify = new BluetoothGattCharacteristic(BleExchangeService.NOTIFY_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            gattService.addCharacteristic(write);
            gattService.addCharacteristic(notify);
            service.gatt = gatt;
            service.writeCharacteristic = write;
            service.notifyCharacteristic = notify;
            service.recvBuffer = new byte[282];
            service.state = BleExchangeService.ConnState.IDLE;
            service.createdAt = new Date(0);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            sent.add(c.getValue().clone());
            super.onCharacteristicWrite(g, c, status);
        }

        /** Delivers each end's writes to the other as notifications until neither has more. */
        static void pump(End a, End b) {
            while (a.delivered < a.sent.size() || b.delivered < b.sent.size()) {
                End from = a.delivered < a.sent.size() ? a : b;
                End to = from == a ? b : a;
                to.notify.setValue(from.sent.get(from.delivered++));
                to.onCharacteristicChanged(to.gatt, to.notify);
            }
        }
    }
}
