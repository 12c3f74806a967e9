/*
 * Keeps a temporary key from the alv2_core.dat shared preferences in one process-wide instance.
 */
package app.ble.store;

import android.content.Context;

import app.alv2.ble.ByteUtils;

import java.util.Date;

public class TempKeyStore {
    public byte[] tempKey;

    public int reservedB;
    public int reservedC;
    public int reservedD;
    public int reservedE;
    /** When the last advertisement that was acted on was seen. */
    public Date discoverDate;

    public static TempKeyStore instance;

    /**
     * The hex string under temp.temp_key is converted with ByteUtils.fromHex only on the first
     * call. Later calls reuse that result.
     */
    public static TempKeyStore getInstance(Context context) {
        if (instance == null) {
            TempKeyStore o = new TempKeyStore();
            instance = o;

            o.tempKey = ByteUtils.fromHex(context.getSharedPreferences("alv2_core.dat", Context.MODE_PRIVATE)
                    .getString("temp.temp_key", ""));
            new Date();
        }
        return instance;
    }
}
