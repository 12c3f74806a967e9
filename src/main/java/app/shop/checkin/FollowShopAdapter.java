/*
 * Shows followed shops as rows with a name, an address and a follow toggle, backed by the list
 * passed in at construction. Each bind fills the texts and sets the toggle from the shop's
 * favorite flag. It also attaches fresh listeners built from this adapter and the row position: a
 * row click listener when the shop has a URL, and a toggle click listener. The constructor stores
 * the activity and callbacks in public fields next to the list, and each bind replaces the
 * favorite request helper with a new one.
 */
package app.shop.checkin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.api.request.FavoriteStoreListRequest;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;

/**
 * フォロー中の店舗リストアダプター
 */
public class FollowShopAdapter extends RecyclerView.Adapter {

    public Context context;
    public ModalActivity activity;
    /**
     * Read by index on every bind and by getItemCount, so changes need a matching RecyclerView
     * notify call to keep row count and positions in step.
     */
    public List<Shop> shops;
    public ShopSearchBindings shopClickListener;
    public ShopCheckInCallback shopListener;
    public FollowShopListener followListener;
    /**
     * Null until the first bind, then replaced on every bind, so it holds the instance made for
     * the most recently bound row.
     */
    public FavoriteStoreListRequest helper;

    public FollowShopAdapter(Context context, ModalActivity activity, List<Shop> shops, ShopCheckInCallback shopListener, ShopSearchBindings callback, boolean checkin, final FollowShopListener followListener) {

        super();
        this.context = context;
        this.activity = activity;
        this.shops = shops;
        this.shopListener = shopListener;
        this.shopClickListener = callback;
        this.followListener = followListener;
    }

    /**
     * Declares no methods; the constructor only stores the instance in followListener.
     */
    public interface FollowShopListener {
    }

    //ViewHolderを設定
    public static class FollowShopViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout shopLayout;
        public ToggleButton followButton;
        public TextView shopNameText;
        public TextView shopAddressText;

        public FollowShopViewHolder(View itemView) {
            super(itemView);
            // container view
            shopLayout = (ConstraintLayout) itemView.findViewById(R.id.follow_shop);

            // toggleButton Following
            followButton = (ToggleButton)itemView.findViewById(R.id.follow_button);

            shopNameText = (TextView)itemView.findViewById(R.id.shop_name);
            shopAddressText = (TextView)itemView.findViewById(R.id.shop_address);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView の ViewHolder を生成
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.follow_shop_recycler, parent, false);
        return new FollowShopViewHolder(view);
    }

    /**
     * Runs for recycled views too, so every view state and listener is set again on each pass; the
     * toggle gets a new listener holding this holder and position.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // container clickListener
        final FollowShopViewHolder followShopHolder = (FollowShopViewHolder)holder;

        // The listener carries this row's position; rows without a URL get null so a recycled view
        // does not keep the previous shop's link.
        if(!TextUtils.isEmpty(shops.get(position).shopUrl)){
            followShopHolder.shopLayout.setOnClickListener(new ShopLinkListener(this, position));
        } else {
            followShopHolder.shopLayout.setOnClickListener(null);
        }

        // shop name
        followShopHolder.shopNameText.setText(shops.get(position).shopName);
        followShopHolder.shopNameText.setContentDescription(shops.get(position).shopName);

        // address
        followShopHolder.shopAddressText.setText(shops.get(position).address);
        followShopHolder.shopAddressText.setContentDescription(shops.get(position).address);

        // set favorite or not
        // Only the exact string "1" checks the button; set on every bind so a recycled row does not
        // keep the previous shop's state.
        followShopHolder.followButton.setChecked("1".equals(shops.get(position).favorite));

        // init favorite api
        helper = new FavoriteStoreListRequest((Context)context);

        // favorite button check/uncheck
        followShopHolder.followButton.setOnClickListener(new CheckInToggleListener(this, followShopHolder, position));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return shops.size();
    }

}
