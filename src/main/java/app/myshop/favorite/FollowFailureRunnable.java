/*
 * Offline branch of an unfollow, run 500 ms after the toggle runnable finds no connection. It
 * shows a network error dialog, then restores the article's follow state by adding one to the
 * count and setting clipStatus, re-enables the card and rebinds the row.
 */
package app.myshop.favorite;

import android.app.AlertDialog;

import support.request.RequestFactory;

import app.shop.cards.ArticleCardViewHolder;

import net.velnebex.passport.android.my.R;

public class FollowFailureRunnable implements Runnable {

    public final FavoriteStoreAdapter adapter;
    /**
     * position is the index into items; holderPosition is the adapter row passed to notifyItemChanged.
     */
    public final int position;
    public final ArticleCardViewHolder holder;
    public final int holderPosition;

    public FollowFailureRunnable(FavoriteStoreAdapter adapter, int position, ArticleCardViewHolder holder, int holderPosition) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.holderPosition = holderPosition;
    }

    @Override
    public void run() {
        // The dialog has only a close button with no action attached.
        AlertDialog dialog = new AlertDialog.Builder(adapter.context)
                .setTitle(adapter.context.getString(R.string.network_error))
                .setMessage(adapter.context.getString(R.string.network_error_description_retry))
                .setPositiveButton(adapter.context.getString(R.string.positive_button_close_string), null)
                .create();
        dialog.show();

        // Reverts the -1 applied by the toggle runnable before the request was skipped.
        adapter.items.get(position).newsFollowerCount = RequestFactory.add(adapter.items.get(position).newsFollowerCount, 1);
        adapter.items.get(position).clipStatus = true;

        FavoriteStoreAdapter.setCardEnabled(adapter, holder, true);
        adapter.notifyItemChanged(holderPosition);
    }
}
