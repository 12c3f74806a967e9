/*
 * Verifies that a hex string holds a key followed by a signature over the key's SHA256 hash,
 * checked by UEccUtility.jniVerify against the stored public key.
 */
package app.alv2.ble;

import com.uecc.UEccUtility;

import java.security.MessageDigest;

public class SignatureVerifier {
    private static final String sign_key = ""; //パブリックキーの文字列
    public static UEccUtility eccUtility = new UEccUtility();

    public static boolean isValidSerial(String signedSerial) {
        boolean result = false;
        // String signedSerial should be the hex string of "SerialKey + Signature"
        if ( signedSerial != null && signedSerial.length() == 112 ) {
            try {
                byte[] pub = ByteUtils.fromHex(sign_key);
                byte[] key = ByteUtils.fromHex(signedSerial.substring(0, 32));
                byte[] sig = ByteUtils.fromHex(signedSerial.substring(32));
                MessageDigest digest = MessageDigest.getInstance("SHA256");
                byte[] hash = digest.digest(key);
                result = ( eccUtility.jniVerify(pub, hash, sig) != 0 );
            } catch (Exception ignore) {}
        }
        return result;
    }
}
