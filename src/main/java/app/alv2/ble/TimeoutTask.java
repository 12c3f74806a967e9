/*
 * Enforces a deadline for each state of a BleExchangeService by comparing the milliseconds elapsed
 * since link.lastActivity, or since createdAt in WAIT_TX, with a limit for the current ConnState.
 * On expiry it retries the stalled step, sharing link.retryCount with GattCallback, or ends the
 * link through disconnectOrStop. It also paces sending: WAIT_TX starts a transmission, and TX
 * writes chunks that were held back.
 */
package app.alv2.ble;

import java.util.Date;
import java.util.TimerTask;

public class TimeoutTask extends TimerTask {

    public final BleExchangeService link;

    public TimeoutTask(BleExchangeService bleExchangeService) {
        this.link = bleExchangeService;
    }

    @Override
    public void run() {
        Date now = new Date();
        switch (link.state) {
            case SCAN:
                // eventId serves as the scan limit in milliseconds.
                if (link.eventId < now.getTime() - link.lastActivity.getTime()) {
                    link.log("scan timeout");
                    link.stopScan();
                    link.disconnectOrStop();
                }
                break;
            case WAIT_CONNECT:
                if (7000 < now.getTime() - link.lastActivity.getTime()) {
                    link.log("connect timeout");
                    link.disconnectOrStop();
                }
                break;
            case INIT_GATT:
                if (2500 < now.getTime() - link.lastActivity.getTime()) {
                    // retryCount++ < 10 allows ten rediscoveries (counts 0 to 9), and the eleventh
                    // expiry gives up; resetting lastActivity gives each retry a fresh 2500 ms.
                    if (link.retryCount++ < 10) {
                        link.log("DISCOVER RETRY:" + link.retryCount);
                        link.lastActivity = new Date();
                        link.gatt.discoverServices();
                    } else {
                        link.log("discover retry over");
                        link.disconnectOrStop();
                    }
                }
                break;
            case WAIT_UPDATE_CCCD:
                if (2000 < now.getTime() - link.lastActivity.getTime()) {
                    link.log("update cccd failed");
                    link.disconnectOrStop();
                }
                break;
            case RX:
                // Each 300 ms without a frame sends command 21 with an empty payload, up to ten
                // times; lastActivity is reset first, so the retries are spaced 300 ms apart.
                if (300 < now.getTime() - link.lastActivity.getTime()) {
                    link.lastActivity = new Date();
                    if (link.retryCount++ < 10) {
                        link.log("RX timeout RETRY:" + link.retryCount);
                        link.writeCommand((short) 21, new byte[]{});
                    } else {
                        link.log("rx retry over");
                        link.disconnectOrStop();
                    }
                }
                break;
            case TX_END:
                // No reply within sendTimeout restarts the whole message in TX from sequence 0.
                if (link.sendTimeout < now.getTime() - link.lastActivity.getTime()) {
                    if (link.retryCount++ < 10) {
                        link.log("TX RETRY:" + link.retryCount);
                        link.lastActivity = new Date();
                        link.sendSequence = 0;
                        link.setState(BleExchangeService.ConnState.TX);
                        link.writeNextChunk();
                    } else {
                        link.log("ack timeout");
                        link.disconnectOrStop();
                    }
                }
                break;
            case TX:
                // A nonzero errorCount is the delay in milliseconds for chunks that
                // onCharacteristicWrite left unsent; a chunk is written only when no write is in
                // flight and chunks remain.
                if (0 != link.errorCount && link.errorCount < now.getTime() - link.lastActivity.getTime()) {
                    if (!link.writing && (link.sendSequence - 1) * 19 + 16 < link.sendBuffer.length) {
                        link.writeNextChunk();
                    }
                }
                break;
            case WAIT_TX:
                // Sending starts from sequence 0, 80 ms after the last write completion recorded
                // in createdAt.
                if (80 < now.getTime() - link.createdAt.getTime()) {
                    link.sendSequence = 0;
                    link.lastActivity = new Date();
                    link.setState(BleExchangeService.ConnState.TX);
                    link.writeNextChunk();
                }
                break;
            case DISC:
                // After 4000 ms without the disconnect callback, the timer is cancelled and the
                // service is stopped directly.
                if (4000 < now.getTime() - link.lastActivity.getTime()) {
                    link.log("disconnect timeout");
                    link.timer.cancel();
                    link.stopSelf();
                }
                break;
            case WAIT_DISC:
                // eventCount serves as this wait's limit in milliseconds.
                if (link.eventCount < now.getTime() - link.lastActivity.getTime()) {
                    link.log("wait disc timeout");
                    link.disconnect();
                }
                break;
            default:
                // States with no case here, such as IDLE and RX_END, end the link after 4000 ms
                // without activity.
                if (4000 < now.getTime() - link.lastActivity.getTime()) {
                    link.log("sv timeout");
                    link.disconnectOrStop();
                }
                break;
        }
    }
}
