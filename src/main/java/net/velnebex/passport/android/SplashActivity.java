/*
 * Launch screen that clears the auto-login date preference and then shows SplashFragment in
 * R.id.base_fragment.
 */
package net.velnebex.passport.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.splash.SplashFragment;

import app.client.core.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MujiApplication.appContext);
        SharedPreferences.Editor editor = sp.edit();
        // Putting null removes the key, and commit writes it synchronously, so the value is gone
        // before the fragment is added.
        editor.putString("last_date_auto_login",null);
        editor.commit();


        FragmentManager manager = getSupportFragmentManager();
        SplashFragment fragment = new SplashFragment();
        // replace runs on each creation, so recreation also shows a fresh SplashFragment.
        manager.beginTransaction().replace(R.id.base_fragment, fragment).commit();
    }
}
