/*
 * Hosts the Google sign-in screen in one of two modes chosen by the integer extra
 * "googleProcessingType": 1 adds GoogleLinkFragment and 2 adds GoogleRestoreFragment into
 * R.id.content, and any other value adds nothing. The fragment is added only on first creation;
 * after recreation the fragment manager restores the one already there. Both the action bar back
 * button and the system back go through onBackPressed. onBackPressed pops the hosted fragment's
 * child back stack until one entry is left, then closes the activity.
 */
package net.velnebex.passport.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.google.GoogleLinkFragment;
import net.velnebex.passport.android.view.fragment.google.GoogleRestoreFragment;

import app.client.core.base.BaseActivity;

public class GoogleLoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        // Read under the same key as in AppleLoginActivity; IntroductionActivity passes 2 here to
        // open the restore screen, and a missing extra yields 0, which adds no fragment.
        int processingType = intent.getIntExtra("googleProcessingType", 0);
        findViewById(R.id.actionbar_back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            onBackPressed();
            }
        });
        findViewById(R.id.actionbar_back_button).setContentDescription(getString(R.string.accessibility_actionbar_btn_back));

        // 1: 連携、2: 引き継ぎ
        if (savedInstanceState == null && processingType == 1) {
            GoogleLinkFragment fragment = new GoogleLinkFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.content, fragment);
            transaction.commit();

        } else if (savedInstanceState == null && processingType == 2) {
            GoogleRestoreFragment fragment = new GoogleRestoreFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.content, fragment);
            transaction.commit();
        }
    }


    @Override
    public void onBackPressed() {
        // Uses the first top-level fragment, which is the link or restore fragment added in
        // onCreate.
        Fragment fragment = getSupportFragmentManager().getFragments().get(0);

        // The bottom child entry is never popped: a count of 2 pops down to 1, while a count of 1
        // or 0 finishes the activity instead.
        if (fragment.getChildFragmentManager().getBackStackEntryCount() - 1 > 0) {
            fragment.getChildFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
