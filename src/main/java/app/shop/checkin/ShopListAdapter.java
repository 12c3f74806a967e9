/*
 * Lists nearby shops with name, distance and address, leaving the reaction to a tap to subclasses
 * through onItemClick. Each row view gets one ShopItemClickListener when its holder is created.
 * That listener reads the holder's position at tap time and passes the matching shop back here, so
 * binding only fills text.
 */
package app.shop.checkin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;

/**
 * 近い順リストアダプター
 */
public abstract class ShopListAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<Shop> shops;

    public ShopListAdapter(Context context, List<Shop> shops) {

        super();
        this.context = context;
        this.shops = shops;
    }

    /**
     * Receives the tapped row view, its adapter position at tap time and the shop at that
     * position.
     */
    public abstract void onItemClick(View view, int position, Shop shop);

    // ViewHolder の定義
    public class ShopViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView distanceText;
        public TextView addressText;

        public ShopViewHolder(View itemView) {
            super(itemView);
            // container view
            ConstraintLayout container = (ConstraintLayout) itemView.findViewById(R.id.shop);


            // set shop name
            nameText = (TextView)itemView.findViewById(R.id.shop_name);
            // distance
            distanceText = (TextView)itemView.findViewById(R.id.shop_distance);
            // address
            addressText = (TextView)itemView.findViewById(R.id.shop_address);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView の ViewHolder を生成
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.shop_recycler, parent, false);
        final ShopViewHolder vh = new ShopViewHolder(view);
        // Attached once per holder instead of per bind; the position is resolved on each click, so
        // it stays right after moves and recycling.
        vh.itemView.setOnClickListener(new ShopItemClickListener(this, vh));
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // ViewHolder が持つ View に値を設定
        final ShopViewHolder nearHolder = (ShopViewHolder)holder;

        // shop name
        nearHolder.nameText.setText(shops.get(position).shopName);
        nearHolder.nameText.setContentDescription(shops.get(position).shopName);

        // distance
        nearHolder.distanceText.setText(shops.get(position).label);
        // The visible text is label while screen readers get note, so the two can differ.
        nearHolder.distanceText.setContentDescription(shops.get(position).note);

        // address
        nearHolder.addressText.setText(shops.get(position).address);
        nearHolder.addressText.setContentDescription(shops.get(position).address);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return shops.size();
    }

}
