/*
 * Click listener on a card's follower ripple area. It carries the adapter, card, row position and
 * items index, and defers the work by posting a FavoriteStoreFollowToggleRunnable with a 100 ms
 * delay. It is not debounced; the runnable disables the card instead.
 */
package app.myshop.favorite;

import android.os.Handler;
import android.view.View;

import app.shop.cards.ArticleCardViewHolder;

public class FollowClickListener implements View.OnClickListener {

    public final FavoriteStoreAdapter adapter;
    public final ArticleCardViewHolder card;
    public final int position;
    public final int newsIndex;

    public FollowClickListener(FavoriteStoreAdapter adapter, ArticleCardViewHolder card, int position, int newsIndex) {
        super();
        this.adapter = adapter;
        this.card = card;
        this.position = position;
        this.newsIndex = newsIndex;
    }

    @Override
    public void onClick(View view) {
        // The Handler binds to the current thread's looper, which for a click event is the main
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new FavoriteStoreFollowToggleRunnable(this, view), 100);
    }
}
