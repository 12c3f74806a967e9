/*
 * Follows or unfollows a shop when its follow button is tapped, depending on the button's checked
 * state at click time. It shows the activity's progress, sends addFavoriteStore or
 * deleteFavoriteStores through the adapter's helper, and hides the progress again in each of the
 * six reply handlers. Success updates the shop's favorite field and sets a result on the
 * fragment's activity. Failure sets the button back to the other state and shows an error through
 * the fragment. Follow replies reach the fragment through parent.shopListener and unfollow replies
 * through parent.shopClickListener, each cast to a ShopSearchFragment callback type.
 */
package app.shop.checkin;

import app.util.AppUtils;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.api.request.ResponseCallback;
import widget.ui.DebounceClickListener;


import java.util.Arrays;
import java.util.List;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

import org.json.JSONObject;

public class CheckInToggleListener extends DebounceClickListener
{
    /**
     * Captured at bind time; every callback indexes parent.shops with it when the reply arrives,
     * so the list must still hold this shop at that index.
     */
    public final int position;
    public final FollowShopAdapter parent;
    public final FollowShopAdapter.FollowShopViewHolder checkBox;

    public CheckInToggleListener(FollowShopAdapter parent, FollowShopAdapter.FollowShopViewHolder checkBox, int position)
    {
        this.parent = parent;
        this.checkBox = checkBox;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        parent.activity.setProgressVisible(true);

        // Checked sends a follow request and unchecked sends an unfollow request; each failure
        // path sets the button to the opposite of the state read here.
        if(checkBox.followButton.isChecked())
        {
            ResponseCallback listener = new ResponseCallback()
            {
                @Override
                public void onSuccess(JSONObject response)
                {
                    AppUtils.log();
                    parent.activity.setProgressVisible(false);

                    String shopCode = parent.shops.get(position).shopCode;
                    // The favorite flag is a string, set to "1" after a follow and "0" after an
                    // unfollow.
                    parent.shops.get(position).favorite = "1";
                    Activity activity = ((ShopSearchFragment.FollowResultCallback) parent.shopListener).fragment.getActivity();
                    // Result code 210 with an empty intent is set on the fragment's activity, and
                    // the unfollow path uses the same code.
                    activity.setResult(210, new Intent());
                }

                @Override
                public void onErrorCode(int statusCode)
                {
                    AppUtils.log();
                    parent.activity.setProgressVisible(false);
                    // 301 is handled like a successful follow
                    if(statusCode == 301)
                    {
                        String shopCode = parent.shops.get(position).shopCode;
                        parent.shops.get(position).favorite = "1";
                        Activity activity = ((ShopSearchFragment.FollowResultCallback) parent.shopListener).fragment.getActivity();
                            activity.setResult(210, new Intent());
                    }
                    else
                    {
                        // Unchecks the button again, since the follow request did not succeed.
                        checkBox.followButton.setChecked(false);
                        String shopCode = parent.shops.get(position).shopCode;
                        ShopSearchFragment fragment = ((ShopSearchFragment.FollowResultCallback) parent.shopListener).fragment;
                        ShopSearchFragment.showFollowError(fragment, fragment.getString(R.string.api_error_message_failed));
                    }
                }

                @Override
                public void onFailure(String message)
                {
                    AppUtils.log();
                    parent.activity.setProgressVisible(false);
                    checkBox.followButton.setChecked(false);
                    String shopCode = parent.shops.get(position).shopCode;
                    ShopSearchFragment fragment = ((ShopSearchFragment.FollowResultCallback) parent.shopListener).fragment;
                    ShopSearchFragment.showFollowFailure(fragment, fragment.getString(R.string.api_error_message_failed));
                }
            };

            parent.helper.addFavoriteStore(parent.shops.get(position).shopCode, listener);
        }
        else
        {
            ResponseCallback listener = new ResponseCallback()
            {
                @Override
                public void onSuccess(JSONObject response)
                {
                    AppUtils.log();
                    parent.activity.setProgressVisible(false);

                    String shopCode = parent.shops.get(position).shopCode;
                    parent.shops.get(position).favorite = "0";
                    Activity activity = ((ShopSearchFragment.UnfollowResultCallback) parent.shopClickListener).fragment.getActivity();
                    activity.setResult(210, new Intent());
                }

                @Override
                public void onErrorCode(int statusCode)
                {
                    AppUtils.log();
                    parent.activity.setProgressVisible(false);
                    // Restores the checked state, since the unfollow request did not succeed.
                    checkBox.followButton.setChecked(true);
                    String shopCode = parent.shops.get(position).shopCode;
                    ShopSearchFragment fragment = ((ShopSearchFragment.UnfollowResultCallback) parent.shopClickListener).fragment;
                    ShopSearchFragment.showUnfollowError(fragment, fragment.getString(R.string.api_error_message_failed));
                }

                @Override
                public void onFailure(String message)
                {
                    AppUtils.log();
                    parent.activity.setProgressVisible(false);
                    checkBox.followButton.setChecked(true);
                    String shopCode = parent.shops.get(position).shopCode;
                    ShopSearchFragment fragment = ((ShopSearchFragment.UnfollowResultCallback) parent.shopClickListener).fragment;
                    ShopSearchFragment.showUnfollowFailure(fragment, fragment.getString(R.string.api_error_message_failed));
                }
            };

            // deleteFavoriteStores takes a list, so the single code is wrapped; Arrays.asList
            // returns a fixed-size list backed by the array.
            String[] shopCodes = new String[1];
            shopCodes[0] = parent.shops.get(position).shopCode;
            List<String> shopCodeList = Arrays.asList(shopCodes);
            parent.helper.deleteFavoriteStores(shopCodeList, listener);
        }
    }
}
