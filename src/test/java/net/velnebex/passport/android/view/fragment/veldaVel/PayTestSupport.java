package net.velnebex.passport.android.view.fragment.veldaVel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.ModalActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import stub.server.StubServer;

/** Signed-in seed member, stub server, an in-memory AndroidKeyStore and main-looper waits for the pay screens. */
public final class PayTestSupport {
    public static final String MEMBER = "2000000000000017";

    /** Starts the stub and signs the seed member in; the key store is in place. */
    public static StubServer start() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new KeyStoreProvider());
        app.api.request.ApiTestSupport.signedInContext();
        return app.api.request.ApiTestSupport.startServer();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** This device registered for pay on the stub, its UUID stored encrypted as the terms screen stores it. */
    static void registerDevice(StubServer server, String authMethod) {
        server.pay(MEMBER).addProperty("uuid", "TEST-UUID");
        server.pay(MEMBER).addProperty("authMethod", authMethod);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("payUUID", AppUtils.getCipher().encrypt("TEST-UUID"))
                .putString("payAcceptDate", "20260101000000").commit();
    }

    /** ModalActivity hosting fragmentClass, as the app opens its screens. */
    static ActivityController<ModalActivity> open(Class<?> fragmentClass) {
        Intent intent = new Intent(context(), ModalActivity.class).putExtra("fragmentClass", fragmentClass);
        return Robolectric.buildActivity(ModalActivity.class, intent).setup();
    }

    /** The screen shown in the modal. */
    static Fragment screen(ModalActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentById(net.velnebex.passport.android.my.R.id.content);
    }

    static void awaitScreen(ModalActivity activity, Class<?> screen) {
        await(() -> screen.isInstance(screen(activity)));
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static void click(Fragment f, int id) {
        View v = f.getView().findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until done. */
    static void await(BooleanSupplier done) {
        app.api.request.ApiTestSupport.await(done, 50);
    }

    /** A JCA provider named AndroidKeyStore: RSA key pairs kept in memory under their alias. */
    public static final class KeyStoreProvider extends Provider {
        static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

        public KeyStoreProvider() {
            super("AndroidKeyStore", "1.0", "in-memory key store for tests");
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
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias).getPrivate(); }
            @Override public Certificate engineGetCertificate(String alias) {
                PublicKey key = KEYS.get(alias).getPublic();
                return new Certificate("X.509") {
                    @Override public byte[] getEncoded() { return key.getEncoded(); }
                    @Override public void verify(PublicKey k) {}
                    @Override public void verify(PublicKey k, String provider) {}
                    @Override public String toString() { return "test certificate"; }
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

    private PayTestSupport() {
    }
}
