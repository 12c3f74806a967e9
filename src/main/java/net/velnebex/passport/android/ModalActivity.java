/*
 * Modal container that hosts a ModalBaseFragment built from the launching intent's extras and
 * routes back presses through it. A back press is first offered to each visible child fragment
 * that is a FragmentHost. If none consumes it, the child back stack is popped until one entry
 * remains. After that, the activity finishes with a fade-in and slide-out-right transition.
 * Results for request 4 are forwarded to the children of the hosted fragment.
 */
package net.velnebex.passport.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import app.core.lib.common.NetworkActivity;
import app.core.base.shared.ui.fragment.FragmentHost;

import net.velnebex.passport.android.fragment.common.ModalBaseFragment;
import net.velnebex.passport.android.my.R;

public class ModalActivity extends NetworkActivity{

    /**
     * When false, onBackPressed does nothing, for both the system back and the header back button.
     */
    public boolean backPressEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modal);

        findViewById(R.id.buttonBack).setContentDescription(getString(R.string.accessibility_actionbar_btn_back));
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // not added.
        if (savedInstanceState != null) {
            return;
        }
        ModalBaseFragment fragment = new ModalBaseFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.addToBackStack(null).add(R.id.content, fragment, "ModalActivity");
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one from onBackPressed, plays this exit animation because it
        // is set in the override.
        overridePendingTransition (android.R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LINE login (request 4) is started from this activity for the screen it hosts.
        if (requestCode == 4) {
            // Each child of the first top-level fragment receives the result, whether or not it
            // started the request.
            for (Fragment child : getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
                child.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressEnabled) {
            Fragment fragment = getSupportFragmentManager().getFragments().get(0);
            List<Fragment> list = fragment.getChildFragmentManager().getFragments();
            // 表示中の子フラグメントが戻る操作を処理した場合は何もしない
            for (Fragment child : list) {
                // The first visible FragmentHost child whose onBackPressed returns true ends the
                // handling.
                if (child instanceof FragmentHost && child.isVisible()
                        && ((FragmentHost) child).onBackPressed()) {
                    return;
                }
            }

            // With two child entries one is popped; with one left, the activity finishes instead.
            if (fragment.getChildFragmentManager().getBackStackEntryCount() - 1 > 0) {
                fragment.getChildFragmentManager().popBackStack();
            } else {
                finish();
            }
        }
    }

    public void setProgressVisible(boolean visible) {
        View view = findViewById(R.id.mainProgressView);
        // Layouts without mainProgressView make this call a no-op.
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getScreenName() {
        return "ModalActivity";
    }
}
