package net.velnebex.passport.android.common;

import com.google.firebase.FirebaseApp;

import java.security.Security;

import stub.keystore.AndroidKeyStoreProvider;

/**
 * The app as Robolectric runs it (Robolectric picks a Test-prefixed application class by name). A
 * phone creates the manifest's content providers before the application's onCreate; Robolectric
 * creates them after it, so this does FirebaseInitProvider's work first, which starts Firebase
 * from the app's settings. A phone also has the AndroidKeyStore provider, which Robolectric lacks:
 * the stand-in from stubs/ is registered in its place.
 */
public class TestMujiApplication extends MujiApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        super.onCreate();
    }
}
