/*
 * Hosts a Facebook login screen. The intent extra "faceBookProcessingType" picks the fragment that
 * fills R.id.content: 1 for linking and 2 for account restore. The action-bar back button and the
 * system back key both go through onBackPressed, which pops the first fragment's child back stack
 * before it closes the activity.
 */
package net.velnebex.passport.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import app.client.core.base.BaseActivity;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.facebook.FaceBookLinkFragment;
import net.velnebex.passport.android.view.fragment.facebook.FaceBookRestoreFragment;

public class FaceBookLoginActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        final Intent intent = getIntent();
        int type = intent.getIntExtra("faceBookProcessingType", 0);

        findViewById(R.id.actionbar_back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        findViewById(R.id.actionbar_back_button).setContentDescription(
                getString(R.string.accessibility_actionbar_btn_back));

        Fragment fragment;
        FragmentTransaction transaction;
        // On a fresh start the extra decides. When savedInstanceState is non-null the switch gets
        // 0, which matches no case, so no second fragment is added over the one the fragment
        // manager restores. A missing extra also gives 0 and leaves the content empty.
        switch (savedInstanceState == null ? type : 0)
        {
            case 1:
                fragment = new FaceBookLinkFragment();
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content, fragment);
                transaction.commit();
                break;
            case 2:
                fragment = new FaceBookRestoreFragment();
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content, fragment);
                transaction.commit();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Only the first attached fragment's child back stack is checked. With 2 entries, 2 - 1 =
        // 1 > 0, so one entry is popped; with 1 or 0 entries the activity finishes instead.
        Fragment current = (Fragment) getSupportFragmentManager().getFragments().get(0);
        int count = current.getChildFragmentManager().getBackStackEntryCount();
        if(count - 1 > 0)
        {
            current.getChildFragmentManager().popBackStack();
        }else{
            finish();
        }
    }
}
