package net.velnebex.passport.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while MainActivity exists; SchemeActivity takes a running instance to mean the app is
 * already started.
 */
public class PassportMainService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
