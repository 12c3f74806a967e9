/*
 * Binds a flat list of NearbyInfoAll entries into rows inflated from nearby_info_recycler, one row
 * per list element. onCreateViewHolder inflates a row and caches its child views in
 * NearbyInfoViewHolder. onBindViewHolder then fills the thumbnail, category, name and distance for
 * the position, and sends the card's click to ArticleLinkListener when a detail URL exists. Both
 * listeners that this adapter creates receive the adapter itself, so they can reach its context.
 */
package app.myshop.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;

import java.util.List;

import net.velnebex.passport.android.model.myshop.NearbyInfoAll;
import net.velnebex.passport.android.my.R;

public class NearbyInfoAdapter extends RecyclerView.Adapter
{
    public Context context;
    /**
     * Read by index on every bind and sized by getItemCount; the reference is held as passed, so
     * later changes to the list need a notify call before they show.
     */
    public List<NearbyInfoAll> nearbyInfos;

    public NearbyInfoAdapter(Context context, List<NearbyInfoAll> nearbyInfos)
    {
        this.context = context;
        this.nearbyInfos = nearbyInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.nearby_info_recycler, parent, false);
        return new NearbyInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        NearbyInfoViewHolder nearbyViewHolder = (NearbyInfoViewHolder) holder;

        // Visibility is set back on because the holder may be a recycled row;
        // ThumbnailLoadCallback is handed this row's image view and loading bar.
        nearbyViewHolder.imageView.setVisibility(View.VISIBLE);

        ImageLoader.showImage(context, nearbyInfos.get(position).thumbnailImgUrl, null,
                nearbyViewHolder.imageView, null, -1, -1, new ThumbnailLoadCallback(this, nearbyViewHolder.imageView, nearbyViewHolder.loadingBar), true);
        nearbyViewHolder.subTitle.setText(nearbyInfos.get(position).siteCategory);
        nearbyViewHolder.title.setText(nearbyInfos.get(position).siteName);
        // The %,d format inserts grouping separators for the default locale, so 1234 becomes
        // "1,234" where commas are used; siteDist must be an integer type for %d.
        nearbyViewHolder.distance.setText(context.getString(R.string.myshop_nearby_info_list_distance, String.format("%,d", nearbyInfos.get(position).siteDist)));

        if(!TextUtils.isEmpty(nearbyInfos.get(position).siteDetailUrl))
        {
            nearbyViewHolder.card.setOnClickListener(new ArticleLinkListener(this, nearbyInfos.get(position).siteDetailUrl, nearbyInfos.get(position).siteName));
        }
        else
        {
            // Rows are recycled, so without this reset a row with no detail URL would keep the
            // previous item's click target.
            nearbyViewHolder.card.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount()
    {
        return nearbyInfos.size();
    }

    /**
     * Finds each child view once per inflated row, so binding does not call findViewById again.
     */
    public static class NearbyInfoViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageView;
        public ProgressBar loadingBar;
        public TextView subTitle;
        public TextView title;
        public TextView distance;
        public ConstraintLayout card;

        public NearbyInfoViewHolder(View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.nearby_info_image);
            loadingBar = itemView.findViewById(R.id.nearby_info_image_loading);
            subTitle = itemView.findViewById(R.id.nearby_info_sub_title);
            title = itemView.findViewById(R.id.nearby_info_title);
            distance = itemView.findViewById(R.id.nearby_info_distance);
            card = itemView.findViewById(R.id.nearby_info_card);
        }
    }
}
