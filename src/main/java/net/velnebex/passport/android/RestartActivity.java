/*
 * Restarts the app: createRestartIntent records the caller's process id, and onCreate kills that
 * process, starts MainActivity in a fresh task, then kills its own process.
 */
package net.velnebex.passport.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * アプリを再起動するためのActivity。
 */
public class RestartActivity extends Activity {

    public static Intent createRestartIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), RestartActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The restart activity kills this process.
        intent.putExtra("RestartActivity.main_pid", android.os.Process.myPid());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restart main activity.
        Intent intent = getIntent();
        // A missing extra yields -1 as the pid.
        final int main_pid = intent.getIntExtra("RestartActivity.main_pid", -1);
        android.os.Process.killProcess(main_pid);
        final Context context = getApplicationContext();
        Intent newIntent = new Intent(Intent.ACTION_MAIN);
        newIntent.setClassName(context.getPackageName(), MainActivity.class.getName());
        // CLEAR_TASK with NEW_TASK drops any activities left in MainActivity's task so it starts
        // at the root.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(newIntent);

        finish();

        // Killing its own process comes last, after the MainActivity launch has been requested and
        // this activity finished.
        final int my_pid = android.os.Process.myPid();
        android.os.Process.killProcess(my_pid);
    }

}
