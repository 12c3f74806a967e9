/*
 * Lists shops with a check-in button, which is enabled at most once per day for each shop. Each
 * bind reads the "checkinShops" JSON from the default shared preferences and compares the stored
 * time for the shop code with today. It then either enables the button with a CheckInClickListener
 * or calls bindUnchecked for the done state. CheckInClickListener also calls bindUnchecked after a
 * successful request, so both paths end in the same look. The callbacks, listener and actions
 * fields are only stored here; the click listeners cast them to ShopSearchFragment types.
 */
package app.shop.checkin;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.CheckinRequest;
import app.util.LocaleConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInAdapter extends RecyclerView.Adapter
{
    public Context context;
    public List<Shop> shops;
    public ShopSearchCallbacks callbacks;
    public ShopListActions listener;
    /**
     * Shared with CheckInClickListener, which sends the check-in request through it and saves the
     * check-in with it.
     */
    public CheckinRequest helper;
    /**
     * Index 1 is used when check-in is allowed and index 0 when it is not, so this array and
     * checkInDescriptions each need at least two entries.
     */
    public String[] checkInLabels;
    public String[] checkInDescriptions;
    public CheckInActions actions;

    /**
     * Declares no methods; CheckInShopLinkListener casts the instance to
     * ShopSearchFragment.CheckInActionsHandler to reach the fragment.
     */
    public interface CheckInActions
    {
    }

    public CheckInAdapter(Context context, List<Shop> shops, ShopSearchCallbacks callbacks, ShopListActions listener, CheckInActions actions)
    {
        this.context = context;
        this.shops = shops;
        this.callbacks = callbacks;
        this.listener = listener;
        this.helper = new CheckinRequest(context);
        checkInLabels = context.getResources().getStringArray(R.array.is_check_in);
        checkInDescriptions = context.getResources().getStringArray(R.array.accessibility_is_check_in);
        this.actions = actions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.check_in_shop_recycler, parent, false);
        return new CheckInViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        CheckInViewHolder checkInViewHolder = (CheckInViewHolder) holder;

        if(!TextUtils.isEmpty(shops.get(position).shopUrl))
        {
            // The position is captured now, and the listener looks up the shop in the list by that
            // position when clicked.
            checkInViewHolder.container.setOnClickListener(new CheckInShopLinkListener(this, position));
        }
        else
        {
            checkInViewHolder.container.setOnClickListener(null);
        }

        // a shop can be checked in once a day; the last check-in time is kept per shop code
        Context appContext = MujiApplication.appContext;
        String shopCode = shops.get(position).shopCode;
        // Read from the application context's preferences, not this adapter's context; an empty
        // string is the fallback when the key is absent.
        String saved = PreferenceManager.getDefaultSharedPreferences(appContext).getString("checkinShops", "");
        String checkinShops = saved != null && !saved.equals("") ? saved : "";
        boolean canCheckIn;
        try
        {
            // An empty or malformed string makes the JSONObject constructor throw, and the catch
            // allows check-in, so with no saved data the button starts enabled.
            JSONObject checkinTimes = new JSONObject(checkinShops);
            if(checkinTimes.has(shopCode))
            {
                // The stored value is passed to new Date, so it is epoch milliseconds.
                long lastCheckIn = checkinTimes.getLong(shopCode);
                // Days are compared as yyyyMMdd strings in the default time zone. A check-in at
                // 23:50 and a bind at 00:10 the next day give different strings, so the button is
                // enabled again, while two times on the same day give equal strings and keep it
                // disabled.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", LocaleConstants.JAPAN);
                canCheckIn = !format.format(new Date()).equals(format.format(new Date(lastCheckIn)));
            }
            else
            {
                canCheckIn = true;
            }
        }
        catch(JSONException e)
        {
            canCheckIn = true;
        }

        if(canCheckIn)
        {
            checkInViewHolder.checkInButton.setEnabled(true);
            checkInViewHolder.checkInButton.setText(checkInLabels[1]);
            checkInViewHolder.checkInButton.setContentDescription(checkInDescriptions[1]);
            // The listener gets the Shop object and this holder, so after the request it can check
            // whether the holder still shows the same shop.
            checkInViewHolder.checkInButton.setOnClickListener(new CheckInClickListener(this, shops.get(position), checkInViewHolder));

            // Hidden so a recycled row that was in the checked-in state does not keep showing the
            // mile label.
            checkInViewHolder.mileLabel.setVisibility(View.GONE);
        }
        else
        {
            bindUnchecked(checkInViewHolder);
        }

        checkInViewHolder.shopName.setText(shops.get(position).shopName);
        checkInViewHolder.shopName.setContentDescription(shops.get(position).shopName);
    }

    @Override
    public int getItemCount()
    {
        return shops.size();
    }

    public static class CheckInViewHolder extends RecyclerView.ViewHolder
    {
        public ConstraintLayout container;
        public AppCompatButton checkInButton;
        public TextView shopName;
        public TextView mileLabel;

        public CheckInViewHolder(View itemView)
        {
            super(itemView);
            container = itemView.findViewById(R.id.check_in_shop);
            checkInButton = itemView.findViewById(R.id.check_in);
            shopName = itemView.findViewById(R.id.shop_name);
            mileLabel = itemView.findViewById(R.id.check_in_mile);
        }
    }

    /**
     * Puts a row into the checked-in look: a disabled button, the index 0 texts and a visible mile
     * label. Called from onBindViewHolder and from CheckInClickListener's success path; it sets no
     * click listener, and a disabled button takes no clicks.
     */
    public final void bindUnchecked(CheckInViewHolder checkInViewHolder)
    {
        checkInViewHolder.checkInButton.setEnabled(false);
        checkInViewHolder.checkInButton.setText(checkInLabels[0]);
        checkInViewHolder.checkInButton.setContentDescription(checkInDescriptions[0]);
        checkInViewHolder.mileLabel.setText(context.getString(R.string.check_in_mile));
        checkInViewHolder.mileLabel.setContentDescription(context.getString(R.string.accessibility_check_in_mile));
        checkInViewHolder.mileLabel.setVisibility(View.VISIBLE);
    }
}
