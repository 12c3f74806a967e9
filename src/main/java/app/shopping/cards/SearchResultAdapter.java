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

import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;

import java.util.List;

import net.velnebex.passport.android.model.shopping.SearchResultProductList;
import net.velnebex.passport.android.my.R;

/**
 * API検索結果の Adapter
 */
public class SearchResultAdapter extends RecyclerView.Adapter {

    public Context context;
    // API検索結果のアイテムリスト
    public List<SearchResultProductList> items;
    // 商品カードクリックイベントリスナー
    public ShoppingActionListener listener;

    /**
     * @param context
     * @param items API 検索結果アイテムリスト
     * @param listener 商品カードクリックイベントリスナー
     */
    public SearchResultAdapter(Context context, List items, ShoppingActionListener listener) {
        // A raw List is accepted unchecked. An element that is not a SearchResultProductList
        // surfaces as ClassCastException only when that item is read.
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Holds one search result card: image, spinner, category, title, and the base layout that
     * receives taps.
     */
    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;
        public TextView category;
        public TextView title;
        public LinearLayout cardBase;

        public SearchResultViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.shopping_new_item_card_image);
            progressBar = (ProgressBar) view.findViewById(R.id.loadingImage);
            category = (TextView) view.findViewById(R.id.shopping_new_item_card_category);
            title = (TextView) view.findViewById(R.id.shopping_new_item_card_title);
            cardBase = (LinearLayout) view.findViewById(R.id.shopping_new_item_card_base);
        }
    }

    /**
     * API検索結果の CardView を表示する ViewHolder を生成し返す
     *
     * @param parent
     * @param viewType
     * @return {@link SearchResultViewHolder}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(context).inflate(R.layout.shopping_new_item_card_recycler, parent, false);
        return new SearchResultViewHolder(view);
    }

    /**
     * API検索結果の CardView に値を設定する
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only returns a SearchResultViewHolder.
        SearchResultViewHolder newItemCardViewHolder = (SearchResultViewHolder) holder;
        // Only a non-empty imageUrl starts a load; for an empty one ImageLoader.display drops any
        // pending load for this view, clears the image and hides the spinner. It receives the
        // spinner itself, unlike the showImage callbacks used elsewhere.
        newItemCardViewHolder.progressBar.setVisibility(View.VISIBLE);

        // 取得した画像のリンクを画像に活かす
        ImageLoader.display(context, items.get(position).imageUrl, newItemCardViewHolder.imageView,
                newItemCardViewHolder.progressBar);

        // materialName must be non-null, because String.isEmpty throws NullPointerException on
        // null, unlike TextUtils.isEmpty. Setting visibility on both branches keeps a reused
        // holder from showing the previous item's category.
        if (items.get(position).materialName.isEmpty()) {
            // 商品カテゴリを非表示
            newItemCardViewHolder.category.setVisibility(View.GONE);
        } else {
            newItemCardViewHolder.category.setVisibility(View.VISIBLE);
            // 商品カテゴリを設定
            newItemCardViewHolder.category.setText(items.get(position).materialName);
        }

        // 商品タイトルを設定
        newItemCardViewHolder.title.setText(items.get(position).itemName);
        // The listener captures the bind-time position and reads the item again when tapped.
        if (!TextUtils.isEmpty(items.get(position).itemUrl)) {
            // 商品カードクリックリスナーを設定
            newItemCardViewHolder.cardBase.setOnClickListener(new SearchResultClickListener(this, position));
        } else {
            newItemCardViewHolder.cardBase.setOnClickListener(null);
        }
    }

    /**
     * API検索結果の件数を返す
     *
     * @return API 検索結果アイテム数
     */
    @Override
    public int getItemCount() {
        // items must be non-null, or this throws NullPointerException.
        return items.size();
    }
}
