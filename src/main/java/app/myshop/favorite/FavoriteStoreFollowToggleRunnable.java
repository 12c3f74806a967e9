/*
 * Applies a follow or unfollow to an article card, 100 ms after FollowClickListener posts it. It
 * disables the follower views, vibrates, and changes the article's follower count and clipStatus
 * before any request, taking the direction from the icon's checked state. A follow runs a scale
 * animation whose FollowAnimationListener sends the request. An unfollow sends removeFavorite at
 * once, or schedules FollowFailureRunnable when offline, and every path later re-enables the card.
 */
package app.myshop.favorite;

import android.content.Context;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import support.request.RequestFactory;

import net.velnebex.passport.android.my.R;

public class FavoriteStoreFollowToggleRunnable implements Runnable {

    public final FollowClickListener clickListener;
    public final View view;

    public FavoriteStoreFollowToggleRunnable(FollowClickListener listener, View v) {
        super();
        clickListener = listener;
        view = v;
    }

    @Override
    public void run() {
        // Disabled first so further taps on the follower views cannot start another toggle until a
        // completion path re-enables them.
        FavoriteStoreAdapter.setCardEnabled(clickListener.adapter, clickListener.card,false);

        final Vibrator v = (Vibrator) clickListener.adapter.context.getSystemService(Context.VIBRATOR_SERVICE);
        // A 200 ms one-shot vibration at default amplitude as tap feedback.
        v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));

        // Checked means the user is following the article; otherwise this is an unfollow.
        if (clickListener.card.followerIcon.isChecked()) {
            //Increase 1 to follower number.
            clickListener.adapter.items.get(clickListener.newsIndex).newsFollowerCount = RequestFactory.add(clickListener.adapter.items.get(clickListener.newsIndex).newsFollowerCount, 1);
            clickListener.adapter.items.get(clickListener.newsIndex).clipStatus = true;

            // Grows to 2.5 times its size around a pivot at 60% of width and height, for 500 ms
            // and once, then returns to normal size because fillAfter is false.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.5f, 1.0f, 2.5f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.6f);
            scaleAnimation.setDuration(500);
            scaleAnimation.setRepeatCount(0);
            scaleAnimation.setFillAfter(false);

            // The follow request is sent only when this animation ends, not here.
            scaleAnimation.setAnimationListener(new FollowAnimationListener(clickListener.adapter, clickListener.position, clickListener.newsIndex, clickListener.card));
            clickListener.card.followerRippleArea.startAnimation(scaleAnimation);

            clickListener.card.followerIcon.setContentDescription(clickListener.adapter.context.getString(R.string.accessibility_my_shop_tab_card_follower_icon_on));
        }
        else {
            clickListener.adapter.items.get(clickListener.newsIndex).newsFollowerCount = RequestFactory.add(clickListener.adapter.items.get(clickListener.newsIndex).newsFollowerCount, -1);
            clickListener.adapter.items.get(clickListener.newsIndex).clipStatus = false;

            clickListener.card.followerIcon.setContentDescription(clickListener.adapter.context.getString(R.string.accessibility_my_shop_tab_card_follower_icon_off));

            // Unfollow has no animation; the row is rebound after 300 ms.
            new Handler().postDelayed(new NotifyItemRunnable2(clickListener.adapter, clickListener.position), 300);

            // When offline, FollowFailureRunnable runs 500 ms later with the rollback and error
            // dialog, after the 300 ms rebind has shown the lowered count.
            if(clickListener.adapter.isNetworkAvailable()) {
                clickListener.adapter.followApi.removeFavorite(
                        clickListener.adapter.items.get(clickListener.newsIndex).articleNewsId, new FollowApiCallback(clickListener.adapter, clickListener.card, clickListener.newsIndex, clickListener.position));
            }
            else {
                new Handler().postDelayed(new FollowFailureRunnable(clickListener.adapter, clickListener.newsIndex, clickListener.card, clickListener.position), 500);
            }
        }
    }
}
