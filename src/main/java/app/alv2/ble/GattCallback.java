/*
 * Reacts to Android GATT events for a BleExchangeService, advancing its ConnState and changing its
 * shared fields such as gatt, the characteristics, the buffers, the counters and lastActivity. A
 * connection leads to service discovery. Discovery picks the notify and write characteristics and
 * then enables notifications, and a successful descriptor write moves the link to IDLE and calls
 * onConnected. Notifications are frames that are reassembled into recvBuffer by sequence number.
 * Outgoing data advances one chunk per write completion. A received message is handed on only when
 * the write of command 6 completes in RX_END, and type 3 payloads are decrypted first.
 */
package app.alv2.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.Date;

/**
 * Keeps no state of its own: every callback reads and writes fields of link, which TimeoutTask
 * also reads and changes.
 */
public class GattCallback extends BluetoothGattCallback {

    public final BleExchangeService link;

    public GattCallback(BleExchangeService bleExchangeService) {
        this.link = bleExchangeService;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        link.log(String.format("getBtGattCallback: status=%02x, newStatus=%02x", status, newState));
        try {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    link.log("");
                    // reservedB is incremented on every connect event, including unexpected ones.
                    link.database.reservedB++;
                    // Only a connection awaited in WAIT_CONNECT proceeds, and its return skips the
                    // stopSelf below, so a connect in any other state ends the service.
                    if (link.state == BleExchangeService.ConnState.WAIT_CONNECT) {
                        link.retryCount = 0;
                        link.lastActivity = new Date();
                        link.gatt = gatt;
                        // INIT_GATT arms the 2500 ms rediscovery timer in TimeoutTask, measured
                        // from the lastActivity just set.
                        link.setState(BleExchangeService.ConnState.INIT_GATT);
                        link.log("Discover SV");
                        link.broadcastNotify(2, 0);
                        gatt.discoverServices();
                        return;
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    link.log("");
                    link.setState(BleExchangeService.ConnState.DISC);
                    // Notifications are switched off before close, and gatt is cleared so later
                    // code holds no closed connection.
                    if (link.notifyCharacteristic != null) {
                        gatt.setCharacteristicNotification(link.notifyCharacteristic, false);
                    }
                    gatt.close();
                    link.gatt = null;
                    break;
                // Other connection states are ignored and leave the service running.
                default:
                    return;
            }
            // 接続待ち以外での接続、または切断時はサービスを終了
            link.stopSelf();
        } catch (Exception e) {
            // An exception is only logged, and stopSelf is skipped in that case.
            link.log(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery is only logged; while the state stays INIT_GATT, TimeoutTask reruns
        // discovery after 2500 ms.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService service = gatt.getService(BleExchangeService.SERVICE_UUID);
            if (service != null) {
                link.log("サービス検索完了");
                link.notifyCharacteristic = service.getCharacteristic(BleExchangeService.NOTIFY_UUID);
                link.writeCharacteristic = service.getCharacteristic(BleExchangeService.WRITE_UUID);
                // Both characteristics are required; if either is missing, the cache is refreshed
                // and the link is given up.
                if (null == link.notifyCharacteristic || null == link.writeCharacteristic) {
                    link.log("TX-RX Characteristics無し");
                    link.refreshGattCache(gatt);
                    link.disconnectOrStop();
                } else {
                    // The buffers are reallocated on every successful discovery: 282 bytes match
                    // the receive limit checked on notifications.
                    link.recvBuffer = new byte[282];
                    link.sendBuffer = new byte[256];
                    link.cccdDescriptor = link.notifyCharacteristic.getDescriptor(BleExchangeService.CCCD_UUID);
                    link.writeWithResponse = false;
                    if (link.cccdDescriptor == null) {
                        // retryCount++ < 10 allows ten rediscovery attempts (counts 0 to 9) while
                        // the CCCD descriptor is absent, and discovery is rerun only if the cache
                        // refresh succeeds.
                        if (link.retryCount++ < 10) {
                            if (link.refreshGattCache(link.gatt)) {
                                link.gatt.discoverServices();
                            } else {
                                link.log("gatt refresh error");
                                link.disconnectOrStop();
                            }
                        } else {
                            link.log("discover retry over");
                            link.disconnectOrStop();
                        }
                    } else {
                        // The counter is reset so that descriptor-write retries in
                        // onDescriptorWrite start from zero, and lastActivity becomes the base for
                        // the next timeout.
                        link.retryCount = 0;
                        link.lastActivity = new Date();
                        link.enableNotification();
                    }
                }
            } else {
                link.log("ACMEサービスなし");
                link.refreshGattCache(gatt);
                link.disconnectOrStop();
            }
        } else {
            link.log("discover失敗");
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
        // success gathers the header checks; any failure disconnects before the receive state is
        // touched.
        boolean success = true;
        int offset = 0;
        link.log("notify:" + ByteUtils.toHex(chara.getValue()));
        byte[] data = chara.getValue();

        // Each frame starts with a sequence byte. Sequence 0 adds a type byte and a two-byte total
        // length and carries its payload from offset 4, while later sequences carry their payload
        // from offset 1.
        if (data == null || data.length < 1) {
            success = false;
        } else if ((data[0] == 0 && data.length < 4) || data.length < 2) {
            link.log("invalid frame");
            success = false;
        } else if (data[0] == 0) {
            // The announced total must fit in recvBuffer (282 bytes), encrypted type 3 needs at
            // least 32 bytes, and zero is rejected; each of these replies with command 21 carrying
            // 5.
            int len = ByteUtils.readUnsigned(data, 2, 2);
            if (282 < len) {
                link.log("data too large");
                link.writeCommand((short) 21, new byte[]{5});
                success = false;
            } else if (data[1] == 3 && len < 32) {
                link.log("enc data too short");
                link.writeCommand((short) 21, new byte[]{5});
                success = false;
            } else if (len == 0) {
                link.log("data too short");
                link.writeCommand((short) 21, new byte[]{5});
                success = false;
            } else if (data[1] == 0 && (data.length - 4) < len) {
                link.log("frame length error");
                success = false;
            }
        } else if (data[0] < 0 || 282 < data.length - 1 + ((data[0] - 1) * 19 + 16)) {
            link.log("recv buffer over");
            link.writeCommand((short) 21, new byte[]{5});
            success = false;
        }
        if (!success) {
            link.disconnectOrStop();
            return;
        }

        byte sequence = data[0];
        byte type = 0x00;
        int totalLen = 0;
        int bufPos = 0;
        if (sequence == 0) {
            offset = 4;
            type = data[1];
            totalLen = ByteUtils.readUnsigned(data, 2, 2);
            // Type 0 messages bypass reassembly and the state machine and are delivered at once,
            // whatever the state.
            if (type == 0) {
                byte[] buf = new byte[totalLen];
                System.arraycopy(data, 4, buf, 0, totalLen);
                link.onRecvEnd((byte) 0, buf, buf.length);
                return;
            }
            // Type and length are recorded only in IDLE or RX, so a repeated sequence 0 during RX
            // rewrites them.
            if (link.state == BleExchangeService.ConnState.IDLE || link.state == BleExchangeService.ConnState.RX) {
                // to receive in parts
                link.recvType = type;
                link.recvLength = totalLen;
            }
        } else {
            offset = 1;
            // Sequence 0 holds 16 payload bytes and each later frame holds 19, so sequence n lands
            // at 16 + (n-1)*19; for example, sequence 3 lands at 54.
            bufPos = 16 + (sequence - 1) * 19;
        }
        switch (link.state) {
            case RX:
                // Rechecked here because the real size of a sequence-0 frame is not bounded by the
                // header checks.
                if (link.recvBuffer.length < bufPos + data.length - offset) {
                    link.log("recv buffer over");
                    link.writeCommand((short) 21, new byte[]{5});
                    link.disconnectOrStop();
                    break;
                }
                // The copy comes before the duplicate test, so a repeated frame rewrites the same
                // bytes at the same position.
                System.arraycopy(data, offset, link.recvBuffer, bufPos, data.length - offset);
                if (sequence <= link.recvCount) { //duplicated
                    break;
                }
                // A gap, such as sequence 5 after 3, sends command 21 with an empty payload and
                // keeps recvCount and the RX state.
                if ((link.recvCount + 1) < sequence) {
                    link.log("RX seq error");
                    link.lastActivity = new Date();
                    link.writeCommand((short) 21, new byte[]{});
                    break;
                }
                // Reception ends once the bytes up to this frame reach recvLength; for example,
                // with recvLength 40, sequence 1 ends at 35 and continues, while sequence 2
                // (bufPos 35) reaches 54 and completes.
                if (link.recvLength > bufPos + data.length - offset) {
                    link.lastActivity = new Date();
                    link.recvCount = sequence;
                } else {
                    link.recvCount = sequence;
                    link.lastActivity = new Date();
                    // RX_END must be set before command 6, because onCharacteristicWrite hands the
                    // message on only when that write completes in RX_END.
                    link.setState(BleExchangeService.ConnState.RX_END);
                    link.writeCommand((short) 6, null);
                }
                break;
            // Data arriving while sending aborts the send: the state returns to IDLE with command
            // 21, and TX_END and WAIT_TX below do the same.
            case TX:
                link.log("DATA on TX");
                link.setState(BleExchangeService.ConnState.IDLE);
                link.writeCommand((short) 21, new byte[]{});
                break;
            case IDLE:
                if (link.recvBuffer.length < bufPos + data.length - offset) {
                    link.log("recv buffer over");
                    link.writeCommand((short) 21, new byte[]{5});
                    link.disconnectOrStop();
                    break;
                }
                System.arraycopy(data, offset, link.recvBuffer, bufPos, data.length - offset);
                // In IDLE a message must start at sequence 0; any other sequence is refused with
                // command 21 after its bytes were already copied.
                if (sequence != 0) {
                    link.log("invalid sequence");
                    link.writeCommand((short) 21, new byte[]{});
                    break;
                }
                // A total longer than this frame's payload starts multi-frame reception in RX with
                // recvCount 0; otherwise this single frame completes the message.
                if (link.recvLength > data.length - offset) {
                    link.recvCount = 0;
                    link.retryCount = 0;
                    link.lastActivity = new Date();
                    link.setState(BleExchangeService.ConnState.RX);
                } else {
                    link.lastActivity = new Date();
                    link.setState(BleExchangeService.ConnState.RX_END);
                    link.writeCommand((short) 6, null);
                }
                break;
            case TX_END:
                link.log("DATA on TX_END");
                link.setState(BleExchangeService.ConnState.IDLE);
                link.writeCommand((short) 21, new byte[]{});
                break;
            case WAIT_TX:
                link.log("DATA on WAIT_TX");
                link.setState(BleExchangeService.ConnState.IDLE);
                link.writeCommand((short) 21, new byte[]{});
                break;
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // createdAt records the latest write completion, and TimeoutTask's WAIT_TX case waits 80
        // ms from it.
        link.createdAt = new Date();
        switch (link.state) {
            case TX:
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    link.log("データ送信失敗：RETRY");
                    // A failed write steps sendSequence back by one before the next
                    // writeNextChunk.
                    link.sendSequence--;
                }
                // The position (sendSequence-1)*19+16 follows the receive layout, and more chunks
                // follow while it is below sendBuffer.length: with 256 bytes, sequence 13 gives
                // 244 and continues, while sequence 14 gives 263 and ends in TX_END.
                if ((link.sendSequence - 1) * 19 + 16 < link.sendBuffer.length) {
                    link.lastActivity = new Date();
                    link.writing = false;
                    // With a nonzero errorCount, the next chunk is written not here but by
                    // TimeoutTask once errorCount milliseconds have passed since lastActivity.
                    if (link.errorCount == 0) {
                        link.writeNextChunk();
                    }
                } else {
                    link.writing = false;
                    link.lastActivity = new Date();
                    // TX_END waits for the peer; TimeoutTask restarts the send from sequence 0
                    // after sendTimeout.
                    link.setState(BleExchangeService.ConnState.TX_END);
                }
                break;
            case RX_END:
                // This is the write of command 6 completing, and only then is the received message
                // handed on.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    link.lastActivity = new Date();
                    link.setState(BleExchangeService.ConnState.IDLE);
                    // Types other than 3 are passed on as received, with the announced length.
                    if (link.recvType != 3) {
                        link.onRecvEnd(link.recvType, link.recvBuffer, link.recvLength);
                    } else {
                        int recvLen = link.recvLength;
                        // Type 3 must hold a 16-byte IV plus at least one 16-byte block and be a
                        // multiple of 16; for example, 48 bytes give a 16-byte IV and 32 bytes of
                        // ciphertext.
                        if (recvLen - 32 >= 0 && recvLen % 16 == 0) {
                            byte[] iv = new byte[16];
                            byte[] data = new byte[recvLen - 16];
                            System.arraycopy(link.recvBuffer, 0, iv, 0, 16);
                            System.arraycopy(link.recvBuffer, 16, data, 0, recvLen - 16);
                            link.log(String.format("", ByteUtils.toHexRange(link.recvBuffer, 0, link.recvLength)));
                            // Decryption uses sharedSecret, the plaintext is delivered as type 2,
                            // and a null result drops the message.
                            byte[] plainText = link.aesCrypt(false, link.sharedSecret, iv, data);
                            if (plainText != null) {
                                link.onRecvEnd((byte) 2, plainText, plainText.length);
                            } else {
                                link.log("暗号文:復号化失敗");
                            }
                        } else {
                            link.log("暗号文:受信データ異常");
                        }
                    }
                } else {
                    link.log("");
                }
                break;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Descriptor writes matter only while waiting for the CCCD update.
        if (link.state == BleExchangeService.ConnState.WAIT_UPDATE_CCCD) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                link.setState(BleExchangeService.ConnState.IDLE);
                link.onConnected();
            } else {
                // A failed CCCD write is retried up to ten times, with a cache refresh before each
                // new enableNotification.
                if (link.retryCount++ < 10) {
                    link.refreshGattCache(gatt);
                    link.enableNotification();
                } else {
                    link.log("update cccd retry over");
                    link.disconnectOrStop();
                }
            }
        }
    }
}
