/*
 * Holds the single button looked up by R.id.no_favorite_shop_message, so a RecyclerView adapter
 * can bind that row without repeating the lookup.
 */
package app.shop.cards;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import net.velnebex.passport.android.my.R;

public class NoFavoriteShopViewHolder extends RecyclerView.ViewHolder {
    public AppCompatButton noFavoriteShopMessage;

    public NoFavoriteShopViewHolder(View view) {
        super(view);
        noFavoriteShopMessage = view.findViewById(R.id.no_favorite_shop_message);
    }
}
