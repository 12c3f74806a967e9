/*
 * Holds a serial key string with a Context and refuses any serial that fails
 * SignatureVerifier.isValidSerial.
 */
package app.alv2.ble;

import android.content.Context;

public class SerialKey {
    /**
     * 暗号キー
     */
    public String serialKey;
    /**
     * Context
     */
    public Context context;

    /**
     * コンストラクタ
     * @param c Context
     * @param serial 暗号キー
     */
    public SerialKey(Context c, String serial){
        serialKey = serial;
        context = c;
        // The fields are set first, but an invalid serial throws IllegalArgumentException, so no
        // instance results.
        if ( !SignatureVerifier.isValidSerial(serial) )
            throw new IllegalArgumentException("Invalid SerialKey");
    }
}
