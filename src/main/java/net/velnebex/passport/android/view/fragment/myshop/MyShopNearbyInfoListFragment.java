/*
 * Lists shop information for the shop names passed in the navigation argument shop_nearby_info.
 * onCreate builds one NearByShopRequest and attaches requestCallback, so the loader and its
 * listener exist before onCreateView sends requestShops with the names. The callback fills the
 * RecyclerView from getItems on success; on failure or an error code it falls back to fetchShops
 * for the same shopIdList and shows an error dialog when that yields nothing usable. The progress
 * bar is shown at view creation and hidden at the end of each callback path that does not return
 * early.
 */
package net.velnebex.passport.android.view.fragment.myshop;

import app.util.AppUtils;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.PagedListLoader;
import app.news.NearByShopRequest;
import app.payment.request.PaymentParams;
import app.util.TrackingHelper;
import app.myshop.favorite.ShopNearbyAdapter;
import app.core.base.shared.ui.fragment.FragmentHost;
import app.myshop.detail.MyShopNearbyInfoListFragmentArgs;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.myshop.NearByInfoAllList;
import net.velnebex.passport.android.model.myshop.ShopNearbyInfo;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class MyShopNearbyInfoListFragment extends MujiBaseFragment implements FragmentHost {

    public View rootView;
    public NearByShopRequest nearbyInfoLoader;
    public RecyclerView recyclerView;
    public List<NearByInfoAllList> nearbyInfoList;
    /**
     * Starts empty and is replaced by the argument's shopNames in onCreateView; the failure
     * fallbacks reuse it, so it holds the same names the request was sent with.
     */
    public List<String> shopIdList = new ArrayList<>();
    public ProgressBar loadingProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so the listener is attached before any request
        // is sent.
        nearbyInfoLoader = new NearByShopRequest(getContext());
        nearbyInfoLoader.listener = requestCallback;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_shop_nearby_info_list, container, false);
        recyclerView = rootView.findViewById(R.id.myshop_nearby_info_recycler);
        loadingProgressBar = rootView.findViewById(R.id.myshop_nearby_info_loading);
        loadingProgressBar.setVisibility(View.VISIBLE);
        Bundle arguments = getArguments();
        HashMap<String, Object> argumentMap = new HashMap<>();
        // The class loader is set before the value is read so the bundle can unmarshal
        // ShopNearbyInfo.
        arguments.setClassLoader(MyShopNearbyInfoListFragmentArgs.class.getClassLoader());
        if (!arguments.containsKey("shop_nearby_info")) {
            throw new IllegalArgumentException("Required argument \"shop_nearby_info\" is missing and does not have an android:defaultValue");
        }
        // Both checks are on the class itself, so the result is the same on every call; it throws
        // only if ShopNearbyInfo implements neither interface.
        if (!Parcelable.class.isAssignableFrom(ShopNearbyInfo.class)
                && !Serializable.class.isAssignableFrom(ShopNearbyInfo.class)) {
            throw new UnsupportedOperationException(ShopNearbyInfo.class.getName()
                    + " must implement Parcelable or Serializable or must be an Enum.");
        }
        // An absent key and a key mapped to null are rejected separately, each with its own
        // IllegalArgumentException message.
        ShopNearbyInfo nearbyInfo = (ShopNearbyInfo) arguments.get("shop_nearby_info");
        if (nearbyInfo == null) {
            throw new IllegalArgumentException("Argument \"shop_nearby_info\" is marked as non-null but was passed a null value.");
        }
        // The map is local and only carries the value to the next line, where shopNames becomes
        // the list sent to the loader.
        argumentMap.put("shop_nearby_info", nearbyInfo);
        shopIdList = ((ShopNearbyInfo) argumentMap.get("shop_nearby_info")).shopNames;
        // The result arrives through requestCallback; until then the progress bar stays visible.
        nearbyInfoLoader.requestShops(shopIdList);


        return rootView;
    }

    public PagedListLoader.ListListener requestCallback = new PagedListLoader.ListListener() {
        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();
            // Each success builds a new LinearLayoutManager and ShopNearbyAdapter over the
            // loader's items, replacing any adapter set earlier.
            nearbyInfoList = nearbyInfoLoader.getItems();

            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new ShopNearbyAdapter(getContext(), nearbyInfoList));
            recyclerView.getAdapter().notifyDataSetChanged();

            loadingProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            // Returns before touching views or showing a dialog when the fragment has no activity;
            // the progress bar is then left as it was.
            if (getActivity() == null) {
                return;
            }
            // fetchShops returns null when nothing is cached; that shows the error dialog too.
            nearbyInfoList = nearbyInfoLoader.fetchShops(shopIdList);
            // Only a non-null, non-empty fallback list is shown; an empty list is handled like
            // null and shows the nearly_info_error dialog.
            if(nearbyInfoList != null && nearbyInfoList.size()>0){
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(new ShopNearbyAdapter(getContext(), nearbyInfoList));
                recyclerView.getAdapter().notifyDataSetChanged();
            }else{
                showAlertDialog(getString(R.string.nearly_info_error));

            }
            loadingProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError(int response) {
            AppUtils.log();
            if (getActivity() == null) {
                return;
            }
            // Same fallback as onFailure: shops from fetchShops for shopIdList if any, otherwise
            // the error dialog. The response code is not read.
            nearbyInfoList = nearbyInfoLoader.fetchShops(shopIdList);
            if(nearbyInfoList != null && nearbyInfoList.size()>0){
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(new ShopNearbyAdapter(getContext(), nearbyInfoList));
                recyclerView.getAdapter().notifyDataSetChanged();
            }else{
                showAlertDialog(getString(R.string.nearly_info_error));
            }
            loadingProgressBar.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onResume() {
        Context context = getContext();
        TrackingHelper trackingHelper = new TrackingHelper(context);
        PaymentParams type = new PaymentParams();
        String actionName = getString(R.string.page_name_shop_near_info);
        // The page is tracked with an empty PaymentParams before super.onResume runs.
        trackingHelper.trackPage(getActivity(), actionName, type);

        super.onResume();
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        showBackButton();
        String title = getString(R.string.myshop_nearby_info_list_title);
        String description = getString(R.string.accessibility_myshop_nearby_info_list_title);
        setActionBarTitleWithDescription(title, description);
    }

    /**
     * Pops one entry from the navigation back stack and runs pending child transactions right
     * away, then returns true so the back press counts as handled even when there is no activity
     * or nav host.
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() != null) {
            NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            if (navHostFragment != null) {
                navHostFragment.getNavController().popBackStack();
                navHostFragment.getChildFragmentManager().executePendingTransactions();
            }
        }
        return true;
    }
}
