/*
 * Binds a list of subcategories to grid cards, each showing an image, a name and an optional tap
 * target. onCreateViewHolder inflates the card layout, and the holder looks up its views once.
 * onBindViewHolder then fills them from items at the given position. It starts an image load whose
 * CategoryImageCallback hides the spinner, and attaches a CategoryClickListener that reaches both
 * listener fields through this adapter. The adapter reads items directly, so changes to that list
 * must be followed by a notify call.
 */
package app.shopping.cards;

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

import app.cache.ImageLoader;
import app.shop.catalog.Subcategory;

import java.util.List;

import net.velnebex.passport.android.my.R;

/**
 * 商品カテゴリ詳細 Adapter
 */
public class CategoryCardAdapter extends RecyclerView.Adapter {

    /**
     * context inflates layouts and is passed to the image loader. listener and cardListener are
     * read at tap time by CategoryClickListener, which holds this adapter rather than its own
     * references to them.
     */
    public Context context;
    // サブカテゴリリスト
    public List<Subcategory> items;
    // 商品カテゴリクリックリスナー
    public CardItem listener;
    // 商品カードクリックイベントリスナー
    public ShoppingActionListener cardListener;

    /**
     * @param context
     * @param items 商品カテゴリアイテムリスト
     * @param listener 商品カテゴリクリックリスナー
     * @param cardListener 商品カードクリックイベントリスナー
     */
    public CategoryCardAdapter(Context context, List<Subcategory> items, CardItem listener, ShoppingActionListener cardListener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.cardListener = cardListener;
    }

    /**
     * Caches the card's four views so each bind skips findViewById; the ids must exist in
     * shopping_category_card_recycler, or the fields are null.
     */
    public static class CategoryCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;
        public TextView categoryName;
        public CardView cardView;

        public CategoryCardViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.product_category_image_view);
            progressBar = (ProgressBar) view.findViewById(R.id.product_category_image_loading);
            categoryName = (TextView) view.findViewById(R.id.product_category_text_card_category);
            cardView = (CardView) view.findViewById(R.id.shopping_category_card_view);
        }
    }

    /**
     * 商品カテゴリ詳細 CardView を表示する ViewHolder を生成し返す
     *
     * @param parent
     * @param viewType
     * @return CategoryCardViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to parent itself; parent
        // is still passed so the inflated layout params fit it.
        View view = LayoutInflater.from(context).inflate(R.layout.shopping_category_card_recycler, parent, false);
        return new CategoryCardViewHolder(view);
    }

    /**
     * 商品カテゴリ CardView に値を設定する
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryCardViewHolder categoryCardViewHolder = (CategoryCardViewHolder) holder;
        // The spinner is shown on every bind because a recycled holder may have hidden it for an
        // earlier card. It stays visible until the callback receives a non-null bitmap.
        categoryCardViewHolder.progressBar.setVisibility(View.VISIBLE);
        ImageLoader.showImage(context, items.get(position).subcategoryImage, null, categoryCardViewHolder.imageView,
                null, -1, -1, new CategoryImageCallback(this, categoryCardViewHolder.imageView,
                        categoryCardViewHolder.progressBar), true);

        // The name is set on every bind, replacing whatever text a recycled card still shows.
        categoryCardViewHolder.categoryName.setText(items.get(position).subcategoryName);
        // TextUtils.isEmpty treats null and "" alike, so a card with either has its click listener
        // cleared in this bind.
        if (!TextUtils.isEmpty(items.get(position).subcategoryUrl)) {
            categoryCardViewHolder.cardView.setOnClickListener(new CategoryClickListener(this, items.get(position).subcategoryUrl));
        } else {
            // Without this, a recycled holder would keep the previous card's listener and open
            // that card's url.
            categoryCardViewHolder.cardView.setOnClickListener(null);
        }
    }

    /**
     * 商品カテゴリ詳細の件数を返す
     *
     * @return サブカテゴリ数
     */
    @Override
    public int getItemCount() {
        // The count is read from items on each call, so an empty list shows no cards.
        return items.size();
    }

}
