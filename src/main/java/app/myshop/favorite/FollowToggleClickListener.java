/*
 * Click listener on a card's follower ripple area. It holds the card's adapter, holder and
 * positions, and runs FollowToggleRunnable 100 ms after the click.
 */
package app.myshop.favorite;

import android.os.Handler;
import android.view.View;

import app.shop.cards.ArticleCardViewHolder;

public class FollowToggleClickListener implements View.OnClickListener {

    public final NewsListAdapter adapter;
    public final ArticleCardViewHolder holder;
    public final int adapterPosition;
    public final int dataPosition;

    public FollowToggleClickListener(NewsListAdapter adapter, ArticleCardViewHolder holder, int adapterPosition, int dataPosition) {
        this.adapter = adapter;
        this.holder = holder;
        this.adapterPosition = adapterPosition;
        this.dataPosition = dataPosition;
    }

    @Override
    public void onClick(View v) {
        Handler followToggleHandler = new Handler();
        // The runnable reads the icon's checked state when it runs, not at click time.
        followToggleHandler.postDelayed(new FollowToggleRunnable(this), 100);
    }
}
