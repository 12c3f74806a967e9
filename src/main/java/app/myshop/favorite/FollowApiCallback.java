/*
 * Handles the reply to an unfollow request. The toggle runnable already lowered the count and
 * cleared clipStatus. On an error code or failure, 500 ms later, it adds one back, sets clipStatus
 * again, re-enables the card and rebinds the row; on success it re-enables the card and runs
 * refreshListener.
 */
package app.myshop.favorite;

import app.util.AppUtils;
import android.os.Handler;

import app.api.request.ResponseCallback;
import app.shop.cards.ArticleCardViewHolder;

import support.request.RequestFactory;

import org.json.JSONObject;

public class FollowApiCallback implements ResponseCallback {

    public final FavoriteStoreAdapter adapter;
    public final ArticleCardViewHolder holder;
    /**
     * Index into items; position is the adapter row passed to notifyItemChanged.
     */
    public final int newsPosition;
    public final int position;

    public FollowApiCallback(FavoriteStoreAdapter adapter, ArticleCardViewHolder holder, int newsPosition, int position) {
        super();
        this.adapter = adapter;
        this.holder = holder;
        this.newsPosition = newsPosition;
        this.position = position;
    }

    @Override
    public void onErrorCode(int code) {
        AppUtils.log();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reverts the -1 applied by the toggle runnable.
                adapter.items.get(newsPosition).newsFollowerCount = RequestFactory.add(adapter.items.get(newsPosition).newsFollowerCount, 1);
                adapter.items.get(newsPosition).clipStatus = true;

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
                adapter.items.get(newsPosition).newsFollowerCount = RequestFactory.add(adapter.items.get(newsPosition).newsFollowerCount, 1);
                adapter.items.get(newsPosition).clipStatus = true;

                FavoriteStoreAdapter.setCardEnabled(adapter, holder, true);

                adapter.notifyItemChanged(position);
            }
        }, 500);
    }

    @Override
    public void onSuccess(JSONObject response) {
        AppUtils.log();
        FavoriteStoreAdapter.setCardEnabled(adapter, holder, true);

        // Success keeps the lowered count and reloads through the refresh listener.
        adapter.refreshListener.onRefresh();
    }
}
