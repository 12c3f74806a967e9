/*
 * Receives the result of the removeFavorite request that FollowToggleRunnable sends when the
 * follower icon ends up unchecked. On success it re-enables the card's follow controls and asks
 * the refresh listener to reload. On a failure message or an error code it waits 500 ms, then
 * undoes the local unfollow (count plus one, clipStatus true), re-enables the controls and rebinds
 * the row.
 */
package app.myshop.favorite;

import app.util.AppUtils;
import android.os.Handler;

import app.api.request.ResponseCallback;
import app.shop.cards.ArticleCardViewHolder;

import org.json.JSONObject;

public class FollowRequestCallback implements ResponseCallback {

    public final NewsListAdapter adapter;
    public final ArticleCardViewHolder holder;
    public final int dataPosition;
    public final int adapterPosition;

    public FollowRequestCallback(NewsListAdapter adapter, ArticleCardViewHolder holder, int dataPosition, int adapterPosition) {
        this.adapter = adapter;
        this.holder = holder;
        this.dataPosition = dataPosition;
        this.adapterPosition = adapterPosition;
    }

    @Override
    public void onSuccess(JSONObject success) {
        AppUtils.log();
        // The local count and clipStatus already show the unfollow, so success only needs the
        // controls back and a reload.
        NewsListAdapter.setFollowControlsEnabled(adapter, holder, true);
        adapter.refreshListener.onRefresh();
    }

    @Override
    public void onFailure(String message) {
        AppUtils.log();
        // new Handler() posts to the looper of the thread running this callback, and the undo runs
        // half a second later.
        Handler resetWaitHandler = new Handler();
        resetWaitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.newsList.get(dataPosition).newsFollowerCount = adapter.newsList.get(dataPosition).newsFollowerCount + 1;
                adapter.newsList.get(dataPosition).clipStatus = true;

                NewsListAdapter.setFollowControlsEnabled(adapter, holder, true);
                adapter.notifyItemChanged(adapterPosition);
            }
        }, 500);
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.log();
        // An error code is handled exactly like a failure message.
        Handler resetWaitHandler = new Handler();
        resetWaitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.newsList.get(dataPosition).newsFollowerCount = adapter.newsList.get(dataPosition).newsFollowerCount + 1;
                adapter.newsList.get(dataPosition).clipStatus = true;

                NewsListAdapter.setFollowControlsEnabled(adapter, holder, true);
                adapter.notifyItemChanged(adapterPosition);
            }
        }, 500);
    }
}
