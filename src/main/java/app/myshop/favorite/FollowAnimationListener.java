/*
 * Sends the follow request once the follow animation ends and handles its outcome. The toggle
 * runnable already marked the article followed and raised its count. On success the card is
 * re-enabled and refreshListener runs. On an error code, a failure or no network, the count is
 * lowered, clipStatus cleared, the card re-enabled and the row rebound after 500 ms, and the
 * offline path also shows a network error dialog.
 */
package app.myshop.favorite;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.animation.Animation;

import app.api.request.ResponseCallback;
import app.shop.cards.ArticleCardViewHolder;


import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class FollowAnimationListener implements Animation.AnimationListener {

    public final FavoriteStoreAdapter adapter;
    /**
     * Adapter row to rebind; newsPosition below is the index into items.
     */
    public final int position;
    public final int newsPosition;
    public final ArticleCardViewHolder holder;

    public FollowAnimationListener(FavoriteStoreAdapter adapter, int position, int newsPosition, ArticleCardViewHolder holder) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.newsPosition = newsPosition;
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Rebinds right away so the card shows the raised count and checked icon while the request
        // is in flight.
        adapter.notifyItemChanged(position);

        if(adapter.isNetworkAvailable()) {
            // The article id is read from items at the moment the request is made.
            adapter.followApi.addFavorite(adapter.items.get(newsPosition).articleNewsId, new ResponseCallback() {
                @Override
                public void onErrorCode(int code) {
                    AppUtils.log();
                    // Both error callbacks wait 500 ms before rolling back, the same as the
                    // offline path.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Undoes the +1 from the toggle runnable by unboxing and decrementing
                            // the count.
                            adapter.items.get(newsPosition).newsFollowerCount--;
                            adapter.items.get(newsPosition).clipStatus = false;

                            FavoriteStoreAdapter.setCardEnabled(adapter, holder, true);
                            adapter.notifyItemChanged(position);
                        }
                    }, 500);
                }

                @Override
                public void onFailure(String message) {
                    AppUtils.log();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.items.get(newsPosition).newsFollowerCount--;
                            adapter.items.get(newsPosition).clipStatus = false;

                            FavoriteStoreAdapter.setCardEnabled(adapter, holder, true);
                            adapter.notifyItemChanged(position);
                        }
                    }, 500);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    AppUtils.log();
                    // Success keeps the optimistic values; the refresh listener reloads the data.
                    FavoriteStoreAdapter.setCardEnabled(adapter, holder, true);
                    adapter.refreshListener.onRefresh();
                }
            });
        }
        else {
            // Offline the row is rebound twice: now, and again after the rollback inside the
            // delayed runnable.
            adapter.notifyItemChanged(position);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(adapter.context)
                            .setTitle(adapter.context.getString(R.string.network_error))
                            .setMessage(adapter.context.getString(R.string.network_error_description_retry))
                            .setPositiveButton(adapter.context.getString(R.string.positive_button_close_string), null)
                            .create();
                    dialog.show();

                    adapter.items.get(newsPosition).newsFollowerCount--;
                    adapter.items.get(newsPosition).clipStatus = false;

                    FavoriteStoreAdapter.setCardEnabled(adapter, holder, true);
                    adapter.notifyItemChanged(position);
                }
            }, 500);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
