/*
 * Shows the shop detail fragment's message container only while an animation runs. It becomes
 * visible when the animation starts and is set to GONE when it ends or is cancelled.
 */
package app.myshop.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import net.velnebex.passport.android.view.fragment.myshop.ShopDetailWebFragment;

public class ShopDetailAnimatorListener extends AnimatorListenerAdapter {
    public final ShopDetailWebFragment fragment;

    public ShopDetailAnimatorListener(ShopDetailWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        fragment.messageContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        fragment.messageContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Cancelling also sets the container to GONE, so an interrupted animation does not leave
        // it showing.
        fragment.messageContainer.setVisibility(View.GONE);
    }
}
