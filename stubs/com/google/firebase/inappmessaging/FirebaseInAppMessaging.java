// Stand-in for firebase-inappmessaging, which no registry here serves: it lets the app run and shows no message.
package com.google.firebase.inappmessaging;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    /** Names an app event that campaigns can be triggered by. */
    public void triggerEvent(String eventName) {
    }
}
