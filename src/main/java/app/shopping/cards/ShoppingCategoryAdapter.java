/*
 * Lists product categories, each row holding a title and a nested two-column grid of its
 * subcategory cards. Each bind sets the title and adds spacing to the inner RecyclerView once. It
 * then gives the inner view a fresh grid layout manager and a new CategoryCardAdapter built from
 * that category's subcategories. parentListener and listener are passed through unchanged, so card
 * taps reach the same two listeners this adapter was given.
 */
package app.shopping.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shop.catalog.ItemCategory;
import app.ui.decoration.SpacingDecoration;

import java.util.List;

import net.velnebex.passport.android.my.R;

/**
 * 商品カテゴリ Adapter
 */
public class ShoppingCategoryAdapter extends RecyclerView.Adapter {

    public Context context;
    // 商品カテゴリ リスト
    public List<ItemCategory> categories;
    // 商品カテゴリクリックリスナー
    public CardItem parentListener;
    // 商品カードクリックイベントリスナー
    public ShoppingActionListener listener;

    /**
     * @param context
     * @param categories 商品カテゴリアイテムリスト
     * @param parentListener 商品カテゴリクリックリスナー
     * @param listener 商品カードクリックイベントリスナー
     */
    public ShoppingCategoryAdapter(Context context, List<ItemCategory> categories, CardItem parentListener, ShoppingActionListener listener) {
        this.context = context;
        this.categories = categories;
        this.parentListener = parentListener;
        this.listener = listener;
    }

    /**
     * Caches the title and the inner RecyclerView from shopping_category_recycler; the inner view
     * keeps its decorations across recycling.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView itemRecycler;

        public CategoryViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.shopping_category_title);
            itemRecycler = (RecyclerView) view.findViewById(R.id.shopping_category_item_recycler);
        }
    }

    /**
     * 商品カテゴリ CardView を表示する ViewHolder を生成し返す
     *
     * @param parent
     * @param viewType
     * @return {@link CategoryViewHolder}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.shopping_category_recycler, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * 商品カテゴリ CardView に値を設定する
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

        // タイトルの設定
        categoryViewHolder.title.setText(categories.get(position).categoryName);
        // Decorations stay on the inner view when its holder is recycled. Adding one on every bind
        // would stack spacing, so it is added only while none exists. It takes four pixel sizes,
        // alternating margin_zero and category_image_card_view_space.
        if (categoryViewHolder.itemRecycler.getItemDecorationCount() == 0) {
            categoryViewHolder.itemRecycler.addItemDecoration(new SpacingDecoration(
                    context.getResources().getDimensionPixelSize(R.dimen.margin_zero),
                    context.getResources().getDimensionPixelSize(R.dimen.category_image_card_view_space),
                    context.getResources().getDimensionPixelSize(R.dimen.margin_zero),
                    context.getResources().getDimensionPixelSize(R.dimen.category_image_card_view_space)));
        }
        // Declares that adapter content changes do not change the inner view's size. The grid set
        // below has two columns, so 5 subcategories fill 3 rows.
        categoryViewHolder.itemRecycler.setHasFixedSize(true);
        // GridLayout のカラム数の設定
        categoryViewHolder.itemRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        // カテゴリの中身のカードのリストを Adapter に挿し込む
        categoryViewHolder.itemRecycler.setAdapter(
                new CategoryCardAdapter(context, categories.get(position).subcategories, parentListener, listener));
        // Asks the newly set adapter to redraw all its cards from the subcategory list.
        categoryViewHolder.itemRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * 商品カテゴリの件数を返す
     *
     * @return カテゴリ数
     */
    @Override
    public int getItemCount() {
        // Read live from categories; an empty list shows no rows.
        return categories.size();
    }
}
