// Stand-in for the phone's AndroidKeyStore provider, which a phone has and Robolectric, this app's host
// here, does not: a JCA provider under that name keeping RSA key pairs in memory under their alias, for
// the app's key-store cipher (AndroidKeyStoreRsa). The host registers it when no AndroidKeyStore is present.
package stub.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {
    static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in for the phone's key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;

        @Override public void initialize(int keysize, SecureRandom random) {}

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // Always makes a 2048-bit RSA pair with SunRsaSign and ignores the key size and
                // other settings in the KeyGenParameterSpec; the real AndroidKeyStore honours them
                // and keeps the key inside the store.
                g.initialize(2048);
                KEYS.put(alias, g.generateKeyPair());
                return KEYS.get(alias);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Only what the app's key-store cipher reads: the private key and a certificate holding the public one. */
    public static final class Store extends KeyStoreSpi {
        /**
         * An alias with no key makes this throw NullPointerException, where the real
         * AndroidKeyStore returns null.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias).getPrivate(); }
        @Override public Certificate engineGetCertificate(String alias) {
            PublicKey key = KEYS.get(alias).getPublic();
            // A bare certificate whose verify checks nothing, unlike the self-signed X.509
            // certificate the real key store returns.
            return new Certificate("X.509") {
                @Override public byte[] getEncoded() { return key.getEncoded(); }
                @Override public void verify(PublicKey k) {}
                @Override public void verify(PublicKey k, String provider) {}
                @Override public String toString() { return "stand-in certificate"; }
                @Override public PublicKey getPublicKey() { return key; }
            };
        }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public void engineLoad(InputStream stream, char[] password) {}
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return new Certificate[] {engineGetCertificate(alias)}; }
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }
}
