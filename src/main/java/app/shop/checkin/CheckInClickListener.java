/*
 * Handles a tap on a row's check-in button: it records a tracking page event, posts the shop code
 * to the check-in API and reacts to the reply. The adapter's listener and callbacks fields must be
 * ShopSearchFragment.CheckInEventTracker and CheckInResultCallback, because both are cast without
 * a check and are the only way to reach the fragment. On success the check-in is saved through the
 * adapter's CheckinRequest and the row switches to the checked-in look if it still shows this
 * shop. The shop name is then stored in preferences and the stamp is shown, from its image URL or
 * from a bundled bitmap.
 */
package app.shop.checkin;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.auth.AuthParams;
import app.api.request.CheckinRequest;
import app.api.request.ForwardingResponseCallback;
import app.api.request.ResponseCallback;
import app.cache.RequestParams;
import app.model.Stamp;
import app.payment.request.PaymentParams;
import app.util.TrackingHelper;


import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import org.json.JSONObject;

public class CheckInClickListener implements View.OnClickListener
{
    public final CheckInAdapter parent;
    public final Shop shop;
    public final CheckInAdapter.CheckInViewHolder holder;

    public CheckInClickListener(CheckInAdapter parent, Shop shop, CheckInAdapter.CheckInViewHolder holder)
    {
        this.parent = parent;
        this.shop = shop;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        String shopName = shop.shopName;
        ShopSearchFragment.CheckInEventTracker tracker = (ShopSearchFragment.CheckInEventTracker) parent.listener;
        Context context = tracker.fragment.getContext();
        // The page name is the resource string with the shop name appended; the shop name also
        // goes into the PaymentParams sent with the event.
        new TrackingHelper(context).trackPage(tracker.fragment.getActivity(), tracker.fragment.getString(R.string.page_name_shop_search_check_in) + shopName,
                new PaymentParams(null, shopName, null, null, null, tracker.fragment.getString(R.string.events_shop_search_check_in)));

        CheckinRequest helper = parent.helper;
        String shopCode = shop.shopCode;

        // Both error paths show the same failed-message text: onErrorCode goes through
        // showCheckInError and onFailure through showCheckInFailure.
        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onErrorCode(int statusCode)
            {
                ShopSearchFragment.CheckInResultCallback resultCallback = (ShopSearchFragment.CheckInResultCallback) parent.callbacks;
                AppUtils.log();
                ShopSearchFragment fragment = resultCallback.fragment;
                ShopSearchFragment.showCheckInError(fragment, fragment.getString(R.string.api_error_message_failed));
            }

            @Override
            public void onFailure(String message)
            {
                ShopSearchFragment.CheckInResultCallback resultCallback = (ShopSearchFragment.CheckInResultCallback) parent.callbacks;
                AppUtils.log();
                ShopSearchFragment fragment = resultCallback.fragment;
                ShopSearchFragment.showCheckInFailure(fragment, fragment.getString(R.string.api_error_message_failed));
            }

            @Override
            public void onSuccess(JSONObject response)
            {
                parent.helper.saveCheckin(shop.shopCode);
                Stamp stamp = new Stamp(response);
                // If the holder still shows this shop, the row switches to the disabled, checked-in
                // look without waiting for a rebind.
                int shownPosition = holder.getAdapterPosition();
                // The list entry is compared with the captured Shop by reference, because the
                // holder may have been recycled for another row; the bounds check covers a list
                // that has shrunk since the bind.
                if (shownPosition != RecyclerView.NO_POSITION && shownPosition < parent.shops.size()
                        && parent.shops.get(shownPosition) == shop)
                {
                    parent.bindUnchecked(holder);
                }

                ShopSearchFragment.CheckInResultCallback resultCallback = (ShopSearchFragment.CheckInResultCallback) parent.callbacks;
                AppUtils.log();

                // remember the last shop checked in at
                Context fragmentContext = resultCallback.fragment.getContext();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragmentContext).edit();
                editor.putString("lastCheckInStoreName", shop.shopName);
                // commit writes synchronously, so the name is stored before the stamp display
                // starts.
                editor.commit();

                // A new ImageView created from the fragment's activity is handed to whichever
                // stamp path runs.
                ImageView stampView = new ImageView(resultCallback.fragment.getActivity());
                // A null or empty image URL both fall through to the bundled circle bitmap.
                if(stamp.getImageUrl(resultCallback.fragment.getResources()) != null && !stamp.getImageUrl(resultCallback.fragment.getResources()).isEmpty())
                {
                    ShopSearchFragment.loadStampImage(resultCallback.fragment, stamp, stampView, shop);
                }
                else
                {
                    ShopSearchFragment fragment = resultCallback.fragment;
                    // The loading indicator is hidden here, right before the animation starts.
                    ShopSearchFragment.setLoadingVisible(fragment, fragment.getView(), false);
                    ShopSearchFragment.playStampAnimation(fragment, stamp, BitmapFactory.decodeResource(fragment.getResources(), R.drawable.bg_stamp_circle), stampView, shop);
                }
            }
        };

        // The request carries the common auth params plus shop_cd and stamp_id. Before execute
        // receives the callback, it is wrapped in a ForwardingResponseCallback along with the
        // helper and the shop code.
        RequestParams params = AuthParams.buildCommonParams(helper.context);
        params.map.put("shop_cd", shopCode);
        params.map.put("stamp_id", "1");
        helper.execute(AppUtils.buildUrl(helper.context.getString(R.string.url_corporate_domain), helper.context.getString(R.string.api_check_in)),
                new ForwardingResponseCallback(helper, callback, shopCode), params, false);
    }
}
