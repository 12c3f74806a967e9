/*
 * Shows a maintenance screen for one GeneralItem. newIntent packs the item into the launch intent
 * under "KEY_MAINTENANCE_ITEM". onCreate copies it under the same key into the arguments of a
 * MaintenanceFragment and adds that fragment to R.id.content.
 */
package net.velnebex.passport.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentTransaction;

import app.core.lib.common.NetworkActivity;

import net.velnebex.passport.android.model.GeneralItem;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.maintenance.MaintenanceFragment;

public class MaintenanceActivity extends NetworkActivity {
    /**
     * onCreate reads this extra back with getParcelableExtra, so the key written here and the key
     * read there must stay identical.
     */
    public static Intent newIntent(Context context, GeneralItem generalItem) {
        Intent intent = new Intent(context, MaintenanceActivity.class);
        intent.putExtra("KEY_MAINTENANCE_ITEM", generalItem);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and the activities below it in the task that share
        // its affinity, so Back leaves the app rather than showing the screen underneath.
        finishAffinity();
    }

    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_maintenance);
        GeneralItem generalItem = (GeneralItem) getIntent().getParcelableExtra("KEY_MAINTENANCE_ITEM");
        Fragment fragment = new MaintenanceFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putParcelable("KEY_MAINTENANCE_ITEM", generalItem);
        fragment.setArguments(bundle2);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.content, fragment, "MaintenanceFragment");
        transaction.commit();
    }
}
