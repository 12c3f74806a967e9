package net.velnebex.passport.android.common;

import com.google.firebase.FirebaseApp;

/**
 * The app as Robolectric runs it (Robolectric picks a Test-prefixed application class by name). A
 * phone creates the manifest's content providers before the application's onCreate, Robolectric
 * does not: this does FirebaseInitProvider's work, which starts Firebase from the app's settings.
 */
public class TestMujiApplication extends MujiApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
