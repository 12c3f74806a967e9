/*
 * Runs a BLE exchange as an Android service. onLeScan filters advertisements through
 * parseAdvertisement, stops scanning and connects to the first accepted match. Messages then go
 * out through sendMessage and writeNextChunk as numbered writes, and handleResponse judges the
 * peer's replies. The state field gates each step: sendMessage needs IDLE, scan results are read
 * only in SCAN, and disconnect moves to WAIT_STOP. Type 3 messages are AES-CBC encrypted with a
 * 16-byte key from an ECDH exchange that startKeyExchange begins and handleKeyResponse completes,
 * so the exchange must finish before any encrypted send.
 */
package app.alv2.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import app.ble.store.AesKey;
import app.ble.store.LogLine;
import app.ble.store.TempKeyStore;
import com.zallania.alv2core.ble.Alv2Service;
import com.uecc.UEccUtility;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BleExchangeService extends Service implements BluetoothAdapter.LeScanCallback {
    /**
     * Connection phases as used here: SCAN accepts advertisements, WAIT_CONNECT follows a match,
     * IDLE is the only state sendMessage sends from, TX and WAIT_TX cover an outgoing message,
     * TX_END waits for the peer's ACK or NAK, and WAIT_STOP follows disconnect.
     */
    public enum ConnState {DISC, SCAN, WAIT_CONNECT, INIT_GATT,
        WAIT_UPDATE_CCCD, IDLE, TX, RX, RX_END, TX_END, WAIT_TX, WAIT_STOP, WAIT_DISC}

    public static final String TAG = BleExchangeService.class.getSimpleName();
    public static final UUID SERVICE_UUID = UUID.fromString("36B40000-42AB-4add-B2DC-E178C20D7DEB");
    public static final UUID NOTIFY_UUID   = UUID.fromString("36B40100-42AB-4add-B2DC-E178C20D7DEB");
    public static final UUID WRITE_UUID    = UUID.fromString("36B40200-42AB-4add-B2DC-E178C20D7DEB");
    /**
     * Standard Client Characteristic Configuration descriptor UUID, whose descriptor
     * enableNotification writes to turn notifications on at the peer.
     */
    public static final UUID CCCD_UUID     = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public ConnState state;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothManager bluetoothManager;
    public ArrayList<LogLine> logEntries;

    /**
     * Static, so shared by every instance: onLeScan ignores an advertisement carrying lastAdvCode
     * while lastScanDate is less than 10 seconds old.
     */
    public static long lastAdvCode = -1;
    public static Date lastScanDate = new Date(0);

    /**
     * Time of the last step that moved the exchange forward; set on a match, on each send, on an
     * ACK or accepted NAK, and on disconnect.
     */
    public Date lastActivity;

    public Timer timer;

    /**
     * Source of the random 16-byte IV that sendMessage puts in front of each encrypted message.
     */
    public    final          SecureRandom random     = new SecureRandom();

    /**
     * Shared key store whose discoverDate is set on a match and whose reservedC and reservedD
     * counters this service increments on each NAK and EOT.
     */
    public TempKeyStore database;
    public int retryCount;
    /**
     * sendMessage measures from this time; within the first 80 ms it holds a message in WAIT_TX
     * instead of writing it.
     */
    public Date createdAt; // 起動時刻
    public int flags;
    public int mode;
    /**
     * Device addresses to skip: an advertisement from any listed address is ignored, and null
     * turns the check off.
     */
    public String[] addressFilter;
    public AdvertisementInfo scanResult;
    public BluetoothGatt gatt;
    public    BluetoothGattCharacteristic notifyCharacteristic;
    public    BluetoothGattCharacteristic writeCharacteristic;
    public    BluetoothGattDescriptor cccdDescriptor;
    public    AesKey deviceStore;

    /**
     * Index of the next chunk writeNextChunk will write; reset to 0 for each message and moved
     * back by an accepted NAK.
     */
    public    int  sendSequence;
    /**
     * Type byte carried in chunk 0: 1 for key exchange, 3 for encrypted, 2 for anything else.
     */
    public    byte              sendType;
    public    boolean           writing;
    /**
     * Chooses the GATT write type for writeCommand only; chunks from writeNextChunk are always
     * written without response.
     */
    public    boolean           writeWithResponse;

    // 送信バッファ
    public    byte[]            sendBuffer;
    public    int               sendTimeout;
    /** Scan timeout in ms, set when a scan starts. */
    public    int               eventId;
    public    int               eventCount;
    public    int               errorCount;

    ///////////////////////////////////////////
    //                ECDH分
    ///////////////////////////////////////////
    public  byte[] ecdhPrivateKey;
    /**
     * First 16 of the 20 bytes from the ECDH computation, used as the AES-128 key for type 3
     * messages.
     */
    public      byte[] sharedSecret;
    /**
     * Cleared when a key exchange starts or a type 1 message is sent, and set true only in
     * handleKeyResponse; sendMessage refuses type 3 while it is false.
     */
    public      boolean              keyExchanged;

    public      UEccUtility          eccUtility   = new UEccUtility();
    /**
     * One Cipher shared by every aesCrypt call and re-initialised each time, so calls must not
     * overlap.
     */
    public      Cipher               cipher;
    ///////////////////////////////////////////

    // 受信バッファ
    public byte[]            recvBuffer;
    public int               recvLength;
    public int               recvCount;
    public byte              recvType;

    ///////////////////////////////////////////

    public AdvertisementInfo parseAdvertisement(byte[] scanRecord, int rssi) {
        // Walks the record as length-type-value elements, where each length byte counts the type
        // byte plus the data. Info is returned only when both a 128-bit UUID element equal to
        // SERVICE_UUID and a 7-byte manufacturer element are present; the RSSI is broadcast only
        // in that case.
        int offset    = 0;
        byte[] arr    = scanRecord;
        boolean uuid  = false;
        AdvertisementInfo info = null;

        // 壊れ要素があればそこで解析を打ち切る
        while (offset < arr.length) {
            // After this read, offset points at the type byte, so the element spans offset to
            // offset + partLen - 1.
            int partLen  = ByteUtils.unsigned(arr[offset++]);
            if (partLen == 0) break; // 終端
            if (offset >= arr.length) break;

            int dataType = ByteUtils.unsigned(arr[offset]);

            // 0x07 is the complete list of 128-bit service UUIDs; only length 17 (type plus one
            // UUID) is accepted, and the bounds test keeps the 16-byte read inside the record.
            if ((dataType == 0x07) && (partLen == 17) && (offset + partLen) <= arr.length) {
                // 128 Bit ServiceUUID
                offset++;

                ByteBuffer byteBuffer = ByteBuffer.allocate(16);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byteBuffer.put(arr, offset, 16);

                // The UUID bytes arrive little-endian, so bytes 8-15 read as one little-endian
                // long give the most significant half and bytes 0-7 give the least.
                UUID uuid2 = new UUID(byteBuffer.getLong(8), byteBuffer.getLong(0));

                if (uuid2.equals(SERVICE_UUID)) {
                    uuid = true;
                }

                // Together with the type byte skipped above, this consumes exactly partLen = 17
                // bytes.
                offset += 16;

            } else if ((dataType == 0xff) && (partLen == 7) && (offset + partLen) <= arr.length) {
                // 製造業者ID
                info = new AdvertisementInfo();

                // 1バイトの dataType をスキップ
                offset++;

                // Length 7 covers the type byte, one address-type byte, a 4-byte big-endian
                // advCode and one flags byte, read in that order; a later manufacturer element
                // replaces earlier info.
                info.addressType = ByteUtils.unsigned(arr[offset++]);
                info.advCode     = ByteUtils.readUnsigned(arr, offset, 4);
                offset          += 4;
                info.flags       = arr[offset++];

            } else {
                // Other or malformed elements are skipped whole, type byte included; a length that
                // runs past the end stops the loop at the next test.
                offset += partLen;
            }
        }

        if (! (uuid && (info != null))) return null;

        // Only a matching advertisement is announced, with notify type 1 and its RSSI.
        Intent intent = new Intent("com.zallania.miwasppservice.action_mnt_notify");

        // ADVを受信したことは興味ある人に報せる
        intent.putExtra("ext_notify_type", 1);
        intent.putExtra("ext_rssi", rssi);

        sendBroadcast(intent);

        return info;
    }


    // ECDHによる受信処理
    public boolean handleKeyResponse(byte[] payload, int length) {
        // Completes the exchange begun by startKeyExchange. Byte 0 of the reply is skipped, and
        // bytes 1-40 are the peer public key, combined with the stored 20-byte private key. A
        // nonzero result from jniSharedSecret counts as success; replies shorter than 41 bytes and
        // failed computations return false.
        log("受信:鍵交換応答");
        if (41 <= length) {
            byte[] outPubKey    = new byte[40];
            byte[] outSecret    = new byte[20];
            ByteBuffer byteBuffer = ByteBuffer.wrap(payload, 0, 41);
            // skip first byte;
            byteBuffer.get();
            byteBuffer.get(outPubKey);

            if (eccUtility.jniSharedSecret(outPubKey, ecdhPrivateKey, outSecret) != 0) {
                log("ecdh secret established");

                // Only the first 16 bytes of the 20-byte secret are kept, the size of an AES-128
                // key.
                sharedSecret = new byte[16];
                System.arraycopy(outSecret, 0, sharedSecret, 0, sharedSecret.length);
                keyExchanged = true;
                return true;
            }
            log("ecdh failed!");
            keyExchanged = false;
            return false;
        }
        log("invalid format");
        return false;
    }

    /**
     * Judges a reply by its first two bytes, read big-endian. A 5 (EOT) ends the connection in any
     * state. In TX_END, 6 (ACK) returns to IDLE, while 21 (NAK) with data[2] == 2 rewinds to chunk
     * data[3] and resumes writing. In TX, that NAK only rewinds sendSequence. Other codes are
     * ignored, and a NAK that cannot be honoured ends in disconnectOrStop.
     */
    public void handleResponse(byte[] data) {
        if ((short) ByteUtils.readUnsigned(data, 0, 2) == 5) {
            // EOT受信で切断
            log("EOT");
            // Counts the EOT; leaving the if-else then reaches disconnectOrStop.
            database.reservedD++;

        } else {
            switch (state) {
                case TX_END: {
                    short command = (short) ByteUtils.readUnsigned(data, 0, 2);
                    // ACK
                    if (command == 6) {
                        // The ACK confirms the whole message, so IDLE lets the next sendMessage go
                        // out.
                        lastActivity = new Date();
                        setState(ConnState.IDLE);
                        ((Alv2Service) this).activeCallback.onReset();
                        return;
                    }
                    // NAK以外は無視
                    if (command != 21) {
                        return;
                    }
                    database.reservedC++;
                    log("recv nak");

                    if (data[2] == 2) {
                        // This is the index of the last chunk: chunk 0 holds 16 bytes and each
                        // later chunk 19. For a 54-byte buffer, (54 - 16 + 18) / 19 = 2, so the
                        // chunks are 0..2.
                        int seqMax = sendBuffer.length <= 16 ? 0 : (sendBuffer.length - 16 + 18) / 19;
                        int seq    = data[3];
                        // A request past the last chunk is refused with a NAK carrying 5, and the
                        // connection then ends. For example, 54 bytes give seqMax 2, so a request
                        // for chunk 3 is refused.
                        if (seqMax >= seq) {
                            sendSequence = data[3];
                            log("sendSequence->:" + sendSequence);
                            lastActivity = new Date();
                            // The state goes back to TX before writing, so a NAK that arrives
                            // during the resend is handled by the TX case.
                            setState(ConnState.TX);
                            writeNextChunk();
                            return;
                        }
                        writeCommand((short) 21, new byte[] { 5 });
                    }
                    break;
                }

                case TX: {
                    // NAK以外は無視
                    if ((short) ByteUtils.readUnsigned(data, 0, 2) != 21) {
                        return;
                    }
                    database.reservedC++;
                    log("recv nak");

                    if (data[2] == 2) {
                        // Same last-chunk bound as in the TX_END case.
                        int seqMax = sendBuffer.length <= 16 ? 0 : (sendBuffer.length - 16 + 18) / 19;
                        int seq    = data[3];
                        if (seqMax >= seq) {
                            // No write is issued here; only the index moves back, so the next
                            // writeNextChunk call resumes from this chunk.
                            sendSequence = data[3];
                            log("sendSequence->:" + sendSequence);
                            return;
                        }
                        writeCommand((short) 21, new byte[] { 5 });
                    }
                    break;
                }

                default:
                    return;
            }
        }

        // Reached after an EOT, and after any NAK that is refused or whose data[2] is not 2.
        disconnectOrStop();
    }

    /**
     * Makes a fresh key pair (40-byte public, 20-byte private) and keeps the private key for
     * handleKeyResponse. It then sends 0x01 plus the public key, 41 bytes in all, as a type 1
     * message. It returns true once the key pair exists, even if sendMessage drops the message
     * because the state is not IDLE.
     */
    public boolean startKeyExchange() {
        byte[] outPublicKey = new byte[40];
        byte[] outPrivateKey= new byte[20];

        // The private key is stored before generation because jniMakeKey fills this same array.
        ecdhPrivateKey = outPrivateKey;
        keyExchanged   = false;

        boolean res = eccUtility.jniMakeKey(outPublicKey, outPrivateKey) != 0;

        if (! res) {
            log("make key NG");
            return false;
        }

        ByteBuffer byteBuffer = ByteBuffer.allocate(41);
        byteBuffer.put((byte) 0x01);
        byteBuffer.put(outPublicKey);

        log("送信:鍵交換要求");
        // 公開鍵送信
        sendMessage(byteBuffer.array(), (byte) 0x01, 200);
        return true;
    }

    ///////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            new Handler();
            
            // AES/CBC with PKCS#7 padding pads output to the next multiple of 16 bytes, so 20
            // bytes of plaintext become 32.
            cipher = Cipher.getInstance("AES/CBC/pkcs7padding");

            // ログの収集用
            logEntries = new ArrayList<LogLine>();

            database = TempKeyStore.getInstance(this);
            state = ConnState.DISC;
            lastActivity = new Date();
            retryCount = 0;
            // createdAt is the reference for the 80 ms hold in sendMessage.
            createdAt = new Date();
            errorCount = 0;

        } catch (Exception err) {
            log(Log.getStackTraceString(err));
        }
    }

    /**
     * Accepts one advertisement per scan. Once a record matches, is not a repeat and passes the
     * address filter, scanning stops, the state leaves SCAN and a GATT connection opens. Because
     * the method is synchronized, two callbacks cannot both pass the SCAN test.
     */
    @Override
    public synchronized void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        if (scanRecord == null) return;

        // Every non-null record is logged, even outside SCAN.
        log("ADV:" + ByteUtils.toHex(scanRecord));
        if (state != ConnState.SCAN) return;

        AdvertisementInfo info = parseAdvertisement(scanRecord, rssi);

        if (info == null) return;
        // Drops a repeat: the same advCode 4 s after lastScanDate is ignored, while after 11 s it
        // is accepted.
        if (((new Date()).getTime() - lastScanDate.getTime()) < 10 * 1000 && lastAdvCode == info.advCode) return;

        info.address = bluetoothDevice.getAddress();

        // check addrFilter
        boolean blFilter = false;
        if (addressFilter != null) {
            for (String addr : addressFilter) {
                if (info.address.equals(addr)) {
                    log("filter cancel");
                    blFilter = true;
                    break;
                }
            }
        }
        if (blFilter) return;

        lastActivity = new Date();

        // The state changes before stopLeScan, so any callback already queued is rejected by the
        // SCAN test above.
        setState(ConnState.WAIT_CONNECT);
        bluetoothAdapter.stopLeScan(this);
        scanResult = info;

        // 接続開始
        database.discoverDate = new Date();
        // autoConnect false makes a direct connection attempt, and GattCallback receives the
        // connection events together with this service.
        bluetoothDevice.connectGatt(this, false, new GattCallback(this));

    }

    public void onConnected() {}

    public void onServiceStopped() {}

    /**
     * Hook for a finished incoming message; it logs recvBuffer up to recvLength rather than its
     * own arguments.
     */
    public void onRecvEnd(byte type, byte[] data, int length) {
        // 受信完了
        log("recv end:" + ByteUtils.toHexRange(recvBuffer, 0, recvLength));
    }

    /**
     * While a connection is under way (any state but DISC or SCAN), this disconnects; otherwise
     * nothing is connected and the service stops itself.
     */
    public void disconnectOrStop() {
        if (state != ConnState.DISC && state != ConnState.SCAN) disconnect();
        else stopSelf();
    }

    @Override 
    public IBinder onBind(Intent intent) {
        return null; 
    }
    
    /**
     * Tears down in this order: the foreground notice, the scan, the connection, then the
     * onServiceStopped hook and the timer; errors from Timer.cancel are ignored.
     */
    @Override 
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        stopForeground(true);
        stopScan();
        disconnect();
        onServiceStopped();

        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception err) {}
        }
    }
    
    /**
     * With START_NOT_STICKY, the system does not recreate the service by itself after the process
     * is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * Reports a result under the same action as parseAdvertisement, carrying the type and the
     * result code as extras.
     */
    public void broadcastNotify(int type, int res) {
        log(String.format(Locale.US, "sendMentBroadcast type=%d res=%02x",
                          type, res));
        Intent intent = new Intent("com.zallania.miwasppservice.action_mnt_notify");
        intent.putExtra("ext_notify_type", type);
        intent.putExtra("ext_result", res);
        sendBroadcast(intent);
    }

    // 暗号処理
    public byte[] aesCrypt(boolean isEncrypt, byte[] key, byte[] iv, byte[] payload) {
        // The key length picks the AES variant (16 bytes here, so AES-128), and the IV must be 16
        // bytes. Any failure, such as a bad key or bad padding on decrypt, is logged and yields
        // null.
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            if (isEncrypt) {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            }
            return cipher.doFinal(payload);
        } catch (Exception err) {
            log(Log.getStackTraceString(err));
            return null;
        }

    }

    ///////////////////////////////////////////
    // コマンド(CMD)の送信
    ///////////////////////////////////////////
    public void writeCommand(short command, byte[] data) {
        // Frames a control command as two zero bytes, then a big-endian length counting the
        // command and data, then the 2-byte command and the data. For example, writeCommand(21,
        // {5}) gives 00 00 00 03 00 15 05, written in one piece rather than in chunks.
        ByteBuffer byteBuffer = ByteBuffer.allocate(6 + (data != null? data.length : 0));
        byteBuffer.put((byte)0x00);
        byteBuffer.put((byte)0x00);
        byteBuffer.putShort((short)(2 + (data != null? data.length : 0)));
        byteBuffer.putShort(command);
        if (data != null) byteBuffer.put(data);

        // GATTコンポーネントを輸送手段として送信
        writeCharacteristic.setValue(byteBuffer.array());
        // writeWithResponse selects an acknowledged write; otherwise the write goes without
        // response.
        if (writeWithResponse) {
            log("writeRes(CMD):" + ByteUtils.toHex(byteBuffer.array()));
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        } else {
            log("write(CMD):" + ByteUtils.toHex(byteBuffer.array()));
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }

        gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Logs only real changes, so repeated calls with the same state are silent.
     */
    public void setState(ConnState newState) {
        if (state != newState) {
            log("STATUS:" + state + "→" + newState);
            state = newState;
        }
    }

    /**
     * Acts only in SCAN, so a call while connected leaves the connection for disconnect to handle.
     */
    public void stopScan() {
        if (state == ConnState.SCAN) {
            setState(ConnState.DISC);
            bluetoothAdapter.stopLeScan(this);
        }
    }

    ///////////////////////////////////////////
    //
    ///////////////////////////////////////////
    public void sendMessage(byte[] message, byte messageType, int timeoutSec) {
        // Prepares sendBuffer and starts the chunked send; outside IDLE the message is dropped
        // without error. Type 1 goes in clear and clears keyExchanged. Type 3 needs a finished key
        // exchange and sends a random IV followed by the AES ciphertext. Any other type goes in
        // clear as type 2.
        log(String.format("送信:%s:", ByteUtils.toHex(message)));
        if (state != ConnState.IDLE) {
            // 送信中
            return;
        }

        if (messageType == 1) {
            sendType = 1;
            sendBuffer = message;
            keyExchanged = false;

        } else if (messageType == 3) {
            // 暗号化が必要
            if (! keyExchanged) {
                log("暗号未交換");
                disconnectOrStop();
                return;
            }

            sendType = 3;

            byte[] iv = new byte[16];
            random.nextBytes(iv);
            // For example, a 20-byte message encrypts to 32 bytes, so sendBuffer holds 48: chunk 0
            // carries 16 bytes, chunk 1 carries 19 and chunk 2 carries 13.
            byte[] encrypted = aesCrypt(true, sharedSecret, iv, message);

            byte[] ivAndEncrypted = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, ivAndEncrypted, 0, 16);
            System.arraycopy(encrypted, 0, ivAndEncrypted, 16, encrypted.length);

            sendBuffer = ivAndEncrypted;

        } else {
            sendType = 2;
            sendBuffer = message;
        }
        // Every message starts from chunk 0 with a fresh retry count.
        retryCount   = 0;
        sendSequence = 0;
        sendTimeout  = timeoutSec;

        Date date = new Date();

        // 80ms を超えて経過していれば即送信、そうでなければ送信待ち
        long d = date.getTime() - createdAt.getTime();
        lastActivity = date;
        // At 50 ms after createdAt the message waits in WAIT_TX; at 81 ms or later it is written
        // at once.
        if ((2 * 40) < d) {
            setState(ConnState.TX);
            writeNextChunk();
        } else {
            setState(ConnState.WAIT_TX);
        }
    }

    ///////////////////////////////////////////
    // データ本体(BOD)の分割送信
    ///////////////////////////////////////////
    public final void writeNextChunk() {
        // Writes chunk sendSequence and advances the index. Chunk 0 holds 0x00, the type byte, a
        // 2-byte big-endian total length and up to 16 bytes. Chunk n holds the byte n and up to 19
        // bytes from offset 16 + (n-1)*19. Every write is therefore at most 20 bytes, the payload
        // that fits the default ATT MTU.
        if (gatt == null) {
            return;
        }

        try {
            byte[] message = sendBuffer;
            byte[] buf;

            int seq = sendSequence;
            sendSequence++;

            if (seq == 0) {
                int remain = message.length;
                int copyLen = 16 < remain ? 16 : remain;
                buf = new byte[4 + copyLen];
                // 0          メッセージシーケンス番号
                buf[0] = 0x00;
                // 1          メッセージ種別
                buf[1] = sendType;

                ByteUtils.writeBigEndian(buf, 2, message.length, 2);
                System.arraycopy(message, 0, buf, 4, copyLen);
                log("write:0:" + ByteUtils.toHex(buf));
                // writing marks a write in flight; this method sets it but never clears it.
                writing = true;
                writeCharacteristic.setValue(buf);
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                gatt.writeCharacteristic(writeCharacteristic);

            } else {
                // For 48 bytes, chunk 2 starts at offset 35 with 13 bytes left. Callers must stop
                // after the last chunk: past it, remain goes negative and the allocation throws,
                // which the catch only logs.
                int offset = 16 + (seq - 1) * 19;
                int remain = message.length - offset;
                int copyLen = 19 < remain ? 19 : remain;
                buf = new byte[1 + copyLen];
                buf[0] = (byte)seq;
                System.arraycopy(message, offset, buf, 1, copyLen);
                log("write:" + seq + ":" + ByteUtils.toHex(buf));
                writing = true;
                writeCharacteristic.setValue(buf);
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                gatt.writeCharacteristic(writeCharacteristic);
            }
        } catch (Exception err) {
            log(Log.getStackTraceString(err));
        }
    }


    /**
     * Appends a timestamped line to logEntries, so the list must already exist from onCreate.
     */
    public void log(String text) {
        LogLine logLine = new LogLine(new Date(), text);
        logEntries.add(logLine);
    }

    public void disconnect() {
        // WAIT_STOP is set first, even without a gatt. After that, non-EOT replies fall to
        // handleResponse's default case and sendMessage refuses to send.
        lastActivity = new Date();
        setState(ConnState.WAIT_STOP);

        if (gatt != null) {
            try {
                if (notifyCharacteristic != null) {
                    // Notifications are switched off and the characteristic dropped before
                    // disconnecting; exceptions from these calls are swallowed.
                    gatt.setCharacteristicNotification(notifyCharacteristic, false);
                    notifyCharacteristic = null;
                }
                gatt.disconnect();
            } catch (Exception e) {}
        }
    }

    /**
     * Address of the connected device, or null when there is no gatt or device.
     */
    public String getConnectedAddress() {
        if (gatt != null && gatt.getDevice() != null) {
            return gatt.getDevice().getAddress();
        }
        return null;
    }

    public void enableNotification() {
        // Android delivers notifications only after both steps: the local enable, and writing
        // ENABLE_NOTIFICATION_VALUE to the peer's CCCD. WAIT_UPDATE_CCCD marks that descriptor
        // write as pending.
        log("updateCccd");
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        setState(ConnState.WAIT_UPDATE_CCCD);
        cccdDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(cccdDescriptor);
    }

    public final boolean refreshGattCache(BluetoothGatt gatt) {
        // Calls BluetoothGatt's hidden refresh() through reflection to clear the cached service
        // list. When the method is missing or fails, the exception is swallowed and false is
        // returned.
        boolean result = false;
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                result = (boolean) refresh.invoke(gatt);
                log("refresh GATT DB:" + result);
            }
        } catch (Exception localException) {
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////

    public static class AdvertisementInfo {
        /**
         * addressType, advCode and flags come from the manufacturer element; address is set from
         * the scanned device in onLeScan.
         */
        public int addressType;
        public long advCode;
        public byte flags;
        public String address;
    }

}
