/*
 * Carries out a follow toggle on an article card. It disables the card's follow controls, vibrates
 * for 200 ms, then branches on the follower icon's checked state. When the icon is checked, it
 * adds one to the count, sets clipStatus and plays a scale animation whose end, in
 * UnfollowAnimationListener, sends addFavorite. Otherwise it subtracts one, clears clipStatus,
 * rebinds the row after 300 ms, and either sends removeFavorite or, when offline, posts
 * FollowOfflineRunnable.
 */
package app.myshop.favorite;

import android.content.Context;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import app.shop.cards.ArticleCardViewHolder;

import net.velnebex.passport.android.my.R;

public class FollowToggleRunnable implements Runnable {

    public final FollowToggleClickListener listener;

    public FollowToggleRunnable(FollowToggleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final NewsListAdapter adapter = listener.adapter;
        final ArticleCardViewHolder cardHolder = listener.holder;
        final int adapterPosition = listener.adapterPosition;
        final int dataPosition = listener.dataPosition;

        //Disable the follow controls
        NewsListAdapter.setFollowControlsEnabled(adapter, cardHolder, false);
        //Call for Haptic Feedback
        Vibrator vibrator = (Vibrator) adapter.context.getSystemService(Context.VIBRATOR_SERVICE);
        // The controls stay disabled until one of the outcome paths in the request callbacks or
        // offline handlers enables them again.
        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));

        // Call for Check State
        if (cardHolder.followerIcon.isChecked()) {
            // The model is updated before any request goes out, so a rebind shows the new count at
            // once. Each failure path later reverses exactly this change.
            int followerCount;
            followerCount = adapter.newsList.get(dataPosition).newsFollowerCount;
            adapter.newsList.get(dataPosition).newsFollowerCount = followerCount + 1;
            adapter.newsList.get(dataPosition).clipStatus = true;

            // Call Animation
            ScaleAnimation followTapAnimation = new ScaleAnimation(
                    1f, 2.5f, // Start and end values for the X axis scaling
                    1f, 2.5f, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.6f, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.6f); // Pivot point of Y scaling
            // With pivots at 0.6 of the view's own size, the scale centre sits right of and below
            // its middle. The view grows to 2.5 times its size over 500 ms and, because fillAfter
            // is false, returns to normal size afterwards.
            followTapAnimation.setDuration(500);
            followTapAnimation.setRepeatCount(0);
            followTapAnimation.setFillAfter(false);

            // Send the follow request when the animation ends
            followTapAnimation.setAnimationListener(new UnfollowAnimationListener(adapter, adapterPosition, dataPosition, cardHolder));

            // Animate
            cardHolder.followerRippleArea.startAnimation(followTapAnimation);

            cardHolder.followerIcon.setContentDescription(adapter.context.getString(R.string.accessibility_my_shop_tab_card_follower_icon_on));
        } else {
            // Example: a count of 12 becomes 11 here. FollowRequestCallback or
            // FollowOfflineRunnable adds the one back if the removal does not go through.
            int followerCount;
            followerCount = adapter.newsList.get(dataPosition).newsFollowerCount;
            adapter.newsList.get(dataPosition).newsFollowerCount = followerCount - 1;
            adapter.newsList.get(dataPosition).clipStatus = false;

            cardHolder.followerIcon.setContentDescription(adapter.context.getString(R.string.accessibility_my_shop_tab_card_follower_icon_off));

            Handler handler = new Handler();
            // NotifyItemRunnable rebinds the row 300 ms later so the lowered count and unchecked
            // state show.
            handler.postDelayed(new NotifyItemRunnable(adapter, adapterPosition), 300);

            if (adapter.isNetworkConnected()) {
                adapter.apiClient.removeFavorite(adapter.newsList.get(dataPosition).articleNewsId, new FollowRequestCallback(adapter, cardHolder, dataPosition, adapterPosition));
            } else {
                //Show offline alert
                Handler followOfflineHandler = new Handler();
                followOfflineHandler.postDelayed(new FollowOfflineRunnable(adapter, dataPosition, cardHolder, adapterPosition), 500);
            }
        }
    }
}
