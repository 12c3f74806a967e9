/*
 * Lists nearby shops, each with a name and a follow toggle, and stores each toggle's state in
 * checkedStates keyed by shop code so that recycled rows show the right state. A shop is set to
 * unfollowed on its first bind, and a shop with autoFollowFlag is then switched on, which
 * ShopFollowCheckListener records. Later binds only show the stored state, so a user's change
 * survives scrolling.
 */
package shop.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;

public class ShopFollowAdapter extends RecyclerView.Adapter {

    public Context context;

    public List<Shop> shops = new ArrayList<Shop>();
    /**
     * Entries are kept in the order shops are first bound. Each value is what
     * ShopFollowCheckListener last recorded for that shop code.
     */
    public LinkedHashMap<String, Boolean> checkedStates = new LinkedHashMap<>();

    public ShopFollowAdapter(Context context, List<Shop> shops) {
        this.context = context;
        this.shops = shops;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.store_follow_nearby_item, parent, false);
        ShopViewHolder holder = new ShopViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ShopViewHolder holder = (ShopViewHolder) viewHolder;
        final String shopCode = shops.get(position).shopCode;
        // This must be computed before the setup below, which makes the key present.
        final boolean firstBind = !checkedStates.containsKey(shopCode);

        // After this, checkedStates.get(shopCode) is non-null, so unboxing it for setChecked below
        // does not fail.
        if (!checkedStates.containsKey(shopCode) && checkedStates.get(shopCode) == null) {
            checkedStates.put(shopCode, false);
        }

        holder.shopName.setText(shops.get(position).shopName);
        // The listener is attached before setChecked so an auto-follow shop's true reaches
        // checkedStates. The stored state is shown first, without a listener, on every bind.
        holder.followToggle.setOnCheckedChangeListener(null);
        holder.followToggle.setChecked(checkedStates.get(shopCode));
        holder.followToggle.setOnCheckedChangeListener(new ShopFollowCheckListener(this, holder, position));

        // Example: an auto-follow shop is first bound as false, then setChecked(true) fires the
        // listener and stores true. If the user later turns it off, later binds see firstBind as
        // false and leave it off.
        if (firstBind && shops.get(position).autoFollowFlag) {
            holder.followToggle.setChecked(true);
        }
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }

    public static class ShopViewHolder extends RecyclerView.ViewHolder {
        public TextView shopName;
        public ToggleButton followToggle;

        public ShopViewHolder(View itemView) {
            super(itemView);
            shopName = itemView.findViewById(R.id.store_follow_shop_name);
            followToggle = itemView.findViewById(R.id.store_follow_toggle_button);
        }
    }
}
