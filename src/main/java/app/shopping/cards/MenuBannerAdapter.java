/*
 * Binds menu banners to rows holding a title, an image and a spinner. Each bind shows the spinner,
 * sets the title when one exists, and starts an image load whose MenuBannerImageCallback hides the
 * spinner. It also uses the title as the image's content description and attaches a
 * MenuBannerClickListener to the image when detailUrl is present. The click listener reads this
 * adapter's context and listener at tap time.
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

import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;

import java.util.List;

import net.velnebex.passport.android.model.shopping.MenuBanner;
import net.velnebex.passport.android.my.R;

/**
 * メニューエリア Adapter
 */
public class MenuBannerAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<MenuBanner> items;
    // 商品カードクリックイベントリスナー
    public ShoppingActionListener listener;

    /**
     * @param context
     * @param banners メニューエリアアイテムリスト
     * @param listener 商品カードクリックイベントリスナー
     */
    public MenuBannerAdapter(Context context, List<MenuBanner> banners, ShoppingActionListener listener) {
        this.context = context;
        this.items = banners;
        this.listener = listener;
    }

    /**
     * Caches the three row views; the ids must exist in menu_area_recycler, or the fields are
     * null.
     */
    public static class MenuBannerViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView imageView;
        public ProgressBar progressBar;

        public MenuBannerViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.menu_area_title);
            imageView = (ImageView) view.findViewById(R.id.menu_area_image);
            progressBar = (ProgressBar) view.findViewById(R.id.menu_area_image_loading);
        }
    }

    /**
     * メニューエリア CardView を表示する ViewHolder を生成し返す
     *
     * @param parent
     * @param viewType
     * @return {@link MenuBannerViewHolder}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.menu_area_recycler, parent, false);
        return new MenuBannerViewHolder(view);
    }

    /**
     * メニューエリア CardView に値を設定する
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuBannerViewHolder menuBannerViewHolder = (MenuBannerViewHolder) holder;
        // Reset on every bind because a recycled holder may have hidden it; it is hidden again
        // only for a non-null bitmap.
        menuBannerViewHolder.progressBar.setVisibility(View.VISIBLE);

        // メニューエリアのタイトルを設定
        if (!TextUtils.isEmpty((items.get(position).title))) {
            // Reached only for a non-empty title. A null or empty title skips setText, so the view
            // keeps the text it already had, while the content description below is still set from
            // that title.
            menuBannerViewHolder.title.setText(items.get(position).title);
        }

        // メニューエリアの画像を設定
        ImageLoader.showImage(context, items.get(position).imageUrl, null, menuBannerViewHolder.imageView,
                null, -1, -1, new MenuBannerImageCallback(this, menuBannerViewHolder.imageView,
                        menuBannerViewHolder.progressBar), true);

        // メニューエリアのAccessibilityに関する設定
        menuBannerViewHolder.imageView.setContentDescription(items.get(position).title);

        // Taps are attached to the image, not the title. A null or empty detailUrl clears the
        // listener, so a recycled row does not open the previous banner's page.
        if (!TextUtils.isEmpty(items.get(position).detailUrl)) {
            menuBannerViewHolder.imageView.setOnClickListener(new MenuBannerClickListener(this,
                    items.get(position).detailUrl));
        } else {
            menuBannerViewHolder.imageView.setOnClickListener(null);
        }
    }

    /**
     * メニューエリアの件数を返す
     *
     * @return メニューエリア数
     */
    @Override
    public int getItemCount() {
        // Read live from items; an empty list shows no banners.
        return items.size();
    }
}
