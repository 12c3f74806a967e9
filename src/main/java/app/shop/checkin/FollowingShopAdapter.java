/*
 * Lays out favorite stores as cards, each with an image, a loading indicator and a name, from the
 * list given at construction. Each bind makes the image view visible and asks ImageLoader for the
 * store image, handing it a ShopImageLoadCallback that holds this row's image and progress views.
 * A card with a shop URL gets a ShopWebLinkClickListener tied to this adapter and position, and
 * that listener reads the store back out of favorites when tapped.
 */
package app.shop.checkin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cache.ImageLoader;
import net.velnebex.passport.android.model.FavoriteStore;
import net.velnebex.passport.android.my.R;

public class FollowingShopAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * ShopWebLinkClickListener looks up URL and name here by the position it was built with, so
     * the list must be rebound after reordering.
     */
    public List<FavoriteStore> favorites;

    public FollowingShopAdapter(Context context, List<FavoriteStore> favorites) {

        super();
        this.favorites = favorites;
        this.context = context;
    }

    public static class FollowingShopViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ProgressBar progressBar;
        public TextView nameText;
        public CardView cardView;

        public FollowingShopViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.following_shop_image);
            progressBar = (ProgressBar)itemView.findViewById(R.id.following_shop_image_loading);
            nameText = (TextView)itemView.findViewById(R.id.following_shop_name);
            cardView = (CardView)itemView.findViewById(R.id.following_shop_card_view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView の ViewHolder を生成
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.following_shop_card_recycler, parent, false);
        return new FollowingShopViewHolder(view);
    }

    @Override
    @SuppressWarnings("all")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // container clickListener
        final FollowingShopViewHolder followShopHolder = (FollowingShopViewHolder)holder;

        // load image
        followShopHolder.imageView.setVisibility(View.VISIBLE);
        // The result comes back through ShopImageLoadCallback, which sets the image and hides the
        // progress bar only for a non-null bitmap.
        ImageLoader.showImage(context, favorites.get(position).shopImageUrl, null, followShopHolder.imageView, null, -1, -1, new ShopImageLoadCallback(this, followShopHolder.imageView, followShopHolder.progressBar), true);

        // set display name
        followShopHolder.nameText.setText(favorites.get(position).shopName);
        followShopHolder.nameText.setContentDescription(favorites.get(position).shopName);

        // set card view link
        if(!TextUtils.isEmpty(favorites.get(position).shopUrl)) {
            // Cards without a URL get their listener cleared, or a recycled card would keep the
            // link of the store it showed before.
            followShopHolder.cardView.setOnClickListener(new ShopWebLinkClickListener(this, position));
        } else {
            followShopHolder.cardView.setOnClickListener(null);
        }
   }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

}
