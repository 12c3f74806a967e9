/*
 * Runs when a follow toggle that turned the follow off cannot reach the network. It shows a
 * network error dialog, puts the article back into the followed state and re-enables the card's
 * follow controls. FollowToggleRunnable posts it 500 ms after the toggle runs.
 */
package app.myshop.favorite;

import android.app.AlertDialog;

import app.shop.cards.ArticleCardViewHolder;

import net.velnebex.passport.android.my.R;

public class FollowOfflineRunnable implements Runnable {

    public final NewsListAdapter adapter;
    public final int dataPosition;
    public final ArticleCardViewHolder holder;
    public final int adapterPosition;

    public FollowOfflineRunnable(NewsListAdapter adapter, int dataPosition, ArticleCardViewHolder holder, int adapterPosition) {
        this.adapter = adapter;
        this.dataPosition = dataPosition;
        this.holder = holder;
        this.adapterPosition = adapterPosition;
    }

    @Override
    public void run() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(adapter.context)
                .setTitle(adapter.context.getString(R.string.network_error))
                .setMessage(adapter.context.getString(R.string.network_error_description_retry))
                .setPositiveButton(adapter.context.getString(R.string.positive_button_close_string), null);
        alertDialog.create().show();

        // Restore the follow state
        adapter.newsList.get(dataPosition).newsFollowerCount = adapter.newsList.get(dataPosition).newsFollowerCount + 1;
        // Together with the line above, this undoes exactly what FollowToggleRunnable did before
        // posting this runnable (count minus one, clipStatus false).
        adapter.newsList.get(dataPosition).clipStatus = true;

        // Call Initial Views and Replace Current Status
        NewsListAdapter.setFollowControlsEnabled(adapter, holder, true);
        // The rebind draws the restored count and checked icon. The controls were enabled first
        // because binding never touches their enabled flags.
        adapter.notifyItemChanged(adapterPosition);
    }
}
