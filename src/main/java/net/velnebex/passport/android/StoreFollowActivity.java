/*
 * Shows the store selection screen by placing an IntroStoreFollowFragment into R.id.content.
 */
package net.velnebex.passport.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.intro.IntroStoreFollowFragment;

import app.client.core.base.BaseActivity;

/**
 * Store Follow Activity
 */
public class StoreFollowActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_follow);
        // 店舗選択フラグメント
        FragmentManager manager = getSupportFragmentManager();
        IntroStoreFollowFragment fragment = new IntroStoreFollowFragment();

        // Not guarded by savedInstanceState, so after recreation the restored fragment is replaced
        // by a new one.
        manager.beginTransaction().replace(R.id.content, fragment).commit();
    }
}
