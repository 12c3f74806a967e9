/*
 * Wraps an Android Keystore-backed encryptor for one alias so callers can exchange text as Base64
 * strings. The constructor builds the encryptor for the alias with ECB block mode and PKCS#1
 * padding, then stores it both on the instance and in the shared static field. encrypt turns the
 * plaintext into bytes, encrypts them and Base64-encodes the result, and decrypt reverses those
 * steps. Both methods catch every exception, log, and return null, so callers must treat null as
 * failure, including for null or empty input.
 */
package i.a.a.a.tracking.crypto;

import app.util.AppUtils;
import android.text.TextUtils;
import android.util.Base64;

import lib.keystore.cipher.Algorithm;
import app.keystore.AndroidKeyStoreAes;
import lib.keystore.cipher.AndroidKeyStoreRsa;
import app.keystore.BlockMode;
import lib.keystore.cipher.CipherResult;
import app.keystore.EncryptionPadding;
import lib.keystore.cipher.Encryptor;
import app.keystore.KeyStoreCipher;


import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.NoSuchPaddingException;

import net.velnebex.passport.android.common.MujiApplication;

/**
 * 暗号化を提供する。\n
 */
public class RsaCipher {

    /**
     * Shared by every instance. Each new RsaCipher replaces it with the key of the most recently
     * constructed alias; each instance encrypts and decrypts with the key of its own alias.
     */
    public static Encryptor cipher;

    /** このインスタンスのエイリアスに対応する暗号器 */
    private final Encryptor mCipher;

    /**
     * コンストラクタ
     *
     * @param alias キーストアのエイリアス
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws CertificateException
     * @throws NoSuchPaddingException
     */
    public RsaCipher(final String alias) throws IOException,
            InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, CertificateException, NoSuchPaddingException {
        // The builder receives the alias and algorithm here; its context, block mode and padding
        // are set on it afterwards and then passed to whichever implementation is chosen below.
        Encryptor.Builder builder = new Encryptor.Builder(alias, Algorithm.RSA);
        builder.context = MujiApplication.appContext;
        builder.blockMode = BlockMode.ECB;
        builder.padding = EncryptionPadding.RSA_PKCS1;

        // アルゴリズムに応じた実装を選択
        KeyStoreCipher keyStoreCipher;
        // Ordinal 0 selects the AES implementation and ordinal 1 the RSA one; any other value
        // throws before either field is assigned.
        int ordinal = builder.algorithm.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new IllegalArgumentException("Unsupported Algorithm.");
            }
            keyStoreCipher = new AndroidKeyStoreRsa(builder.alias, builder.blockMode, builder.padding);
        } else {
            keyStoreCipher = new AndroidKeyStoreAes(builder.alias, builder.blockMode, builder.padding);
        }
        cipher = keyStoreCipher;
        mCipher = keyStoreCipher;
    }

    /**
     * Base64エンコードされた暗号文を復号する。\n
     *
     * @param encEncoded 暗号文
     * @return 平文
     */
    public String decrypt(final String encEncoded) {
        try {
            // A null or empty input throws here and is caught below, so the caller gets null back
            // instead of an exception.
            if (TextUtils.isEmpty(encEncoded)) {
                throw new IllegalArgumentException("Decryption data is null.");
            }

            CipherResult realPlain = mCipher.decrypt(Base64.decode(encEncoded, Base64.NO_WRAP), null);
            // The decrypted bytes become a String with the platform default charset, which matches
            // the getBytes call in encrypt.
            return new String(realPlain.bytes);

        } catch (Exception e) {
            AppUtils.log();
            e.getLocalizedMessage();
            return null;
        }
    }

    /**
     * 平文を暗号化し、Base64エンコードした文字列を返す。
     *
     * @param rawStr 平文
     * @return 暗号文
     */
    public String encrypt(final String rawStr) {
        try {
            if (TextUtils.isEmpty(rawStr)) {
                throw new IllegalArgumentException("Encryption character is null or empty.");
            }

            byte[] bin = rawStr.getBytes();
            // NO_WRAP yields a single-line Base64 string with no line breaks.
            return Base64.encodeToString(mCipher.encrypt(bin).bytes, Base64.NO_WRAP);

        } catch (Exception e) {
            AppUtils.log();
            e.getLocalizedMessage();
            return null;
        }
    }
}
