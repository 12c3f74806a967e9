/*
 * Shows shops as vertical rows, each with its name, a link button and a nested horizontal list of
 * that shop's nearby entries. Binding a row sends the button to WebLinkClickListener when linkUrl
 * is non-empty. It then gives the inner list a fresh LinearLayoutManager and a new
 * NearbyInfoAdapter over the group's infoList, so the inner list is rebuilt on every bind.
 * WebLinkClickListener uses this adapter's context to start its activity.
 */
package app.myshop.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.velnebex.passport.android.model.myshop.NearByInfoAllList;
import net.velnebex.passport.android.model.myshop.NearbyInfoAll;
import net.velnebex.passport.android.my.R;

public class ShopNearbyAdapter extends RecyclerView.Adapter
{
    public Context context;
    public List<NearByInfoAllList> shopGroups;

    public ShopNearbyAdapter(Context context, List<NearByInfoAllList> shopGroups)
    {
        this.context = context;
        this.shopGroups = shopGroups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.shop_nearby_info_recycler, parent, false);
        return new ShopNearbyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ShopNearbyViewHolder shopNearbyViewHolder = (ShopNearbyViewHolder) holder;

        if(!TextUtils.isEmpty(shopGroups.get(position).linkUrl))
        {
            shopNearbyViewHolder.shopUrlButton.setOnClickListener(new WebLinkClickListener(this, shopGroups.get(position).linkUrl, shopGroups.get(position).shopName));
        }
        else
        {
            // Reset for recycled rows, so a shop without a link does not open the previous shop's
            // page.
            shopNearbyViewHolder.shopUrlButton.setOnClickListener(null);
        }

        shopNearbyViewHolder.shopNameLabel.setText(shopGroups.get(position).shopName);
        List<NearbyInfoAll> nearbyInfos = shopGroups.get(position).infoList;
        // A fixed size tells the inner list that adapter changes do not alter its own size.
        // Turning off nested scrolling keeps its horizontal scrolling from being passed up to the
        // outer vertical list.
        shopNearbyViewHolder.nearbyList.setHasFixedSize(true);
        shopNearbyViewHolder.nearbyList.setNestedScrollingEnabled(false);
        LinearLayoutManager recommendLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        shopNearbyViewHolder.nearbyList.setLayoutManager(recommendLayoutManager);
        // Any adapter from an earlier bind is replaced, so the inner list always shows this
        // position's infoList; the notify call that follows asks it to redraw all items.
        shopNearbyViewHolder.nearbyList.setAdapter(new NearbyInfoAdapter(context, nearbyInfos));
        shopNearbyViewHolder.nearbyList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return shopGroups.size();
    }

    public static class ShopNearbyViewHolder extends RecyclerView.ViewHolder
    {
        public AppCompatButton shopUrlButton;
        public TextView shopNameLabel;
        public RecyclerView nearbyList;

        public ShopNearbyViewHolder(View itemView)
        {
            super(itemView);
            shopUrlButton = itemView.findViewById(R.id.shop_url_button);
            shopNameLabel = itemView.findViewById(R.id.shop_name_label);
            nearbyList = itemView.findViewById(R.id.nearby_info_list_recycler);
        }
    }
}
