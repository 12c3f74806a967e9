/*
 * Runs when the follow-tap scale animation ends, which is when the follow is sent to the server.
 * It rebinds the row and then, when online, calls addFavorite for the article. Success re-enables
 * the follow controls and asks the refresh listener to reload; a failure or error code waits 500
 * ms and undoes the local follow. When offline, it waits 500 ms, shows a network error dialog and
 * undoes the follow the same way.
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

public class UnfollowAnimationListener implements Animation.AnimationListener {

    public final NewsListAdapter adapter;
    public final int adapterPosition;
    public final int dataPosition;
    /**
     * The holder bound when the tap happened. Its follow controls are the ones
     * FollowToggleRunnable disabled, and they are re-enabled here.
     */
    public final ArticleCardViewHolder holder;

    public UnfollowAnimationListener(NewsListAdapter adapter, int adapterPosition, int dataPosition, ArticleCardViewHolder holder) {
        this.adapter = adapter;
        this.adapterPosition = adapterPosition;
        this.dataPosition = dataPosition;
        this.holder = holder;
    }

    /**
     * Nothing to do at start, because the model was already updated before the animation began.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This rebind shows the count and checked icon that FollowToggleRunnable set before the
        // animation.
        adapter.notifyItemChanged(adapterPosition);
        //if the device is online, the app will not show an offline alert
        if (adapter.isNetworkConnected()) {
            adapter.apiClient.addFavorite(adapter.newsList.get(dataPosition).articleNewsId, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject success) {
                    AppUtils.log();

                    // Call Initial Views and Replace Current Status
                    NewsListAdapter.setFollowControlsEnabled(adapter, holder, true);

                    // Success keeps the locally raised count and relies on the refresh to reload
                    // the list.
                    adapter.refreshListener.onRefresh();
                }

                @Override
                public void onFailure(String message) {
                    AppUtils.log();

                    // Undo example: a count raised from 7 to 8 on tap goes back to 7, and
                    // clipStatus goes back to false, half a second after the failure is reported.
                    Handler resetWaitHandler = new Handler();
                    resetWaitHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            adapter.newsList.get(dataPosition).newsFollowerCount = adapter.newsList.get(dataPosition).newsFollowerCount - 1;
                            adapter.newsList.get(dataPosition).clipStatus = false;

                            // Call Initial Views and Replace Current Status
                            NewsListAdapter.setFollowControlsEnabled(adapter, holder, true);
                            adapter.notifyItemChanged(adapterPosition);
                        }
                    }, 500);
                }

                @Override
                public void onErrorCode(int errorCode) {
                    AppUtils.log();
                    // An error code is handled the same way as a failure message.
                    Handler resetWaitHandler = new Handler();
                    resetWaitHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.newsList.get(dataPosition).newsFollowerCount = adapter.newsList.get(dataPosition).newsFollowerCount - 1;
                            adapter.newsList.get(dataPosition).clipStatus = false;

                            // Call Initial Views and Replace Current Status
                            NewsListAdapter.setFollowControlsEnabled(adapter, holder, true);
                            adapter.notifyItemChanged(adapterPosition);
                        }
                    }, 500);
                }
            });

        } else {
            //Show offline alert
            adapter.notifyItemChanged(adapterPosition);
            // The dialog, the undo and the re-enable all run together 500 ms after the immediate
            // rebind.
            Handler offlineHandler = new Handler();
            offlineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(adapter.context)
                            .setTitle(adapter.context.getString(R.string.network_error))
                            .setMessage(adapter.context.getString(R.string.network_error_description_retry))
                            .setPositiveButton(adapter.context.getString(R.string.positive_button_close_string), null);
                    alertDialog.create().show();

                    adapter.newsList.get(dataPosition).newsFollowerCount = adapter.newsList.get(dataPosition).newsFollowerCount - 1;
                    adapter.newsList.get(dataPosition).clipStatus = false;

                    // Call Initial Views and Replace Current Status
                    NewsListAdapter.setFollowControlsEnabled(adapter, holder, true);

                    // This final rebind draws the reverted state. The controls were enabled first
                    // because a rebind does not touch them.
                    adapter.notifyItemChanged(adapterPosition);
                }
            }, 500);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
