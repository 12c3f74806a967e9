/*
 * Binds free-area entries to image rows. Each bind shows a spinner, starts an image load with a
 * FreeAreaImageCallback, sets imageName as the content description, and attaches a
 * FreeAreaClickListener when detailUrl is present. The click listener holds this adapter and reads
 * its context and listener at tap time, so those fields must stay valid while rows can be tapped.
 */
package app.shopping.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;

import java.util.List;

import net.velnebex.passport.android.model.shopping.FreeEditerArea;
import net.velnebex.passport.android.my.R;

/**
 * フリーエリア Adapter
 */
public class FreeAreaAdapter extends RecyclerView.Adapter {

    public List<FreeEditerArea> items;

    public Context context;

    // 商品カードクリックイベントリスナー
    public ShoppingActionListener listener;

    /**
     * @param context
     * @param editerAreas フリーエリアアイテムリスト
     * @param listener 商品カードクリックイベントリスナー
     */
    public FreeAreaAdapter(Context context, List<FreeEditerArea> editerAreas, ShoppingActionListener listener) {
        this.context = context;
        this.items = editerAreas;
        this.listener = listener;
    }

    /**
     * Holds only the image and its spinner; both ids must exist in free_area_recycler.
     */
    public static class FreeAreaViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;

        public FreeAreaViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.free_area_image);
            progressBar = (ProgressBar) view.findViewById(R.id.free_area_image_loading);
        }
    }

    /**
     * フリーエリア ImageView を表示する ViewHolder を生成し返す
     *
     * @param parent
     * @param viewType
     * @return {@link FreeAreaViewHolder}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.free_area_recycler, parent, false);
        return new FreeAreaViewHolder(view);
    }

    /**
     * フリーエリアの ImageView に値を設定する
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FreeAreaViewHolder freeAreaViewHolder = (FreeAreaViewHolder) holder;
        // Reset on every bind because a recycled holder may have hidden it. FreeAreaImageCallback
        // hides it again only for a non-null bitmap.
        freeAreaViewHolder.progressBar.setVisibility(View.VISIBLE);

        ImageLoader.showImage(context, items.get(position).imageUrl, null,
                freeAreaViewHolder.imageView, null, -1, -1,
                new FreeAreaImageCallback(this, freeAreaViewHolder.imageView,
                        freeAreaViewHolder.progressBar), true);

        // Accessibility services read imageName as the image's description; a null name clears it.
        freeAreaViewHolder.imageView.setContentDescription(items.get(position).imageName);

        // A null or empty detailUrl clears the listener in this bind. Taps attach to the
        // image view only.
        if (!TextUtils.isEmpty(items.get(position).detailUrl)) {
            freeAreaViewHolder.imageView.setOnClickListener(new FreeAreaClickListener(this,
                    items.get(position).detailUrl));
        } else {
            // Clearing matters for recycled holders, which would otherwise still open the previous
            // entry's url.
            freeAreaViewHolder.imageView.setOnClickListener(null);
        }
    }

    /**
     * フリーエリアの件数を返す
     *
     * @return フリーエリア数
     */
    @Override
    public int getItemCount() {
        // Read live from items; an empty list shows no rows.
        return items.size();
    }
}
