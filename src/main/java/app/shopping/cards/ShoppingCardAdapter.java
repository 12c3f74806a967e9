/*
 * Adapts a list of HistoryItem entries to RecyclerView cards inflated from
 * shopping_new_item_card_recycler. There is one view type: each CardViewHolder finds its views
 * once, when it is created. onBindViewHolder shows the progress bar and passes it to ImageLoader
 * along with the item image. It then sets or hides the category line and sets the title. Only
 * items with a non-empty item code get a ProductClickListener, built from this adapter and the
 * position.
 */
package app.shopping.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;
import app.shop.catalog.HistoryItem;

import java.util.List;

import net.velnebex.passport.android.my.R;

public class ShoppingCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<HistoryItem> items;
    public Context context;
    public ShoppingActionListener listener;

    /**
     * items is kept by reference. The raw List's elements are treated as HistoryItem when they are
     * bound.
     */
    public ShoppingCardAdapter(Context context, List items, ShoppingActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.shopping_new_item_card_recycler,parent,false);
        return new CardViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so any change to it must be followed by a
        // notify call on this adapter.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CardViewHolder cardHolder = (CardViewHolder)holder;
        // The progress bar is made visible on every bind, because a recycled holder may still have
        // it hidden from the item it showed before.
        cardHolder.progressBar.setVisibility(View.VISIBLE);
        ImageLoader.display(context, items.get(position).itemImage,
                cardHolder.image,
                cardHolder.progressBar);
        // Both branches set the visibility, so a recycled card never keeps the previous item's
        // category state.
        if(items.get(position).materialName.isEmpty()){
            cardHolder.categoryView.setVisibility(View.GONE);
        } else {
            cardHolder.categoryView.setVisibility(View.VISIBLE);
            cardHolder.categoryView.setText(items.get(position).materialName);
        }
        cardHolder.titleView.setText(items.get(position).itemName);
        if (!TextUtils.isEmpty(items.get(position).itemCode)) {
            cardHolder.baseLayout.setOnClickListener(new ProductClickListener(this, position));
        } else {
            // Clearing the listener matters for recycled holders; otherwise a card without an item
            // code would keep the click handler of the item it showed before.
            cardHolder.baseLayout.setOnClickListener(null);
        }

    }

    /**
     * Caches the card's views so that binding does no view lookups.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        //EachCardのID取得
        public ImageView image;
        public ProgressBar progressBar;
        public TextView categoryView;
        public TextView titleView;
        public LinearLayout baseLayout;
        public CardViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.shopping_new_item_card_image);
            progressBar = itemView.findViewById(R.id.loadingImage);
            categoryView = itemView.findViewById(R.id.shopping_new_item_card_category);
            titleView = itemView.findViewById(R.id.shopping_new_item_card_title);
            baseLayout = itemView.findViewById(R.id.shopping_new_item_card_base);
        }
    }
}
