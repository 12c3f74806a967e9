/*
 * Runs the intro step where the user picks stores to follow. It settles the notification choice,
 * loads the shops the user already follows, asks for location, loads nearby shops and shows up to
 * three shops in a checkable list. Control passes from the notification dialog shown in onStart
 * (or straight from onViewCreated when that dialog was answered before) to loadFollowedShops,
 * onFollowedShopsLoaded, the location permission request, onLocationFound and finally showStores.
 * The public fields hold the shared state that the static helpers and callbacks read and replace.
 * The start button hands the checked shop codes to a background service and opens the member home
 * screen.
 */
package net.velnebex.passport.android.view.fragment.intro;

import app.util.AppUtils;
import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import app.api.request.OfficialShopListRequest;
import app.api.request.PagedListLoader;
import app.api.request.ResponseCallback;
import app.api.request.ShopListRequest;
import app.cache.RequestParams;
import app.intro.follow.IntroStoreFollowCallback;
import app.payment.request.PaymentParams;
import app.push.PushStatusRequest;
import app.util.TrackingHelper;
import support.request.RequestFactory;
import location.tracker.LocationFoundCallback;
import location.tracker.LocationFinder;
import shop.follow.ShopFollowAdapter;
import widget.ui.DebounceClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.velnebex.passport.android.CustomerInformationActivity;
import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.LocationConfirmDialigFragment;
import net.velnebex.passport.android.dialog.NotificationConfirmDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.service.IntroFollowStoreService;

import org.json.JSONObject;

/**
 * 店舗のフォローページです。
 */
public class IntroStoreFollowFragment extends MujiBaseFragment
        implements LocationFoundCallback,
        LocationConfirmDialigFragment.LocationConfirmListener,
        NotificationConfirmDialogFragment.NotificationConfirmListener,
        AlertDialogFragment.ResultListener {

    /**
     * Set in onCreateView and used by every later lookup of the store list, the empty message and
     * the loading view.
     */
    public View rootView;
    public LocationFinder locationFinder;
    public ShopFollowAdapter storeAdapter;
    /**
     * Created in onViewCreated, so loadFollowedShops and onLocationFound must not run before it.
     */
    public ShopListRequest nearbyShopLoader;
    public MaterialButton startButton;
    public OfficialShopListRequest followedShopLoader;
    /**
     * Both lists are replaced by the loaders' item lists once a load finishes, so they start empty
     * and stay empty if no load has completed.
     */
    public List<Shop> nearbyShops = new ArrayList<>();
    public List<Shop> followedShops = new ArrayList<>();

    // 通知フラグ送信の結果
    public ResponseCallback pushStatusCallback = new ResponseCallback() {
        @Override
        public void onErrorCode(int code) {
            // Error and failure are handled alike: the alert uses request code 300, so closing it
            // reaches onButtonClicked, which retries loadFollowedShops.
            AppUtils.log();
            // A null activity means the fragment is detached, so no dialog or resources may be
            // touched.
            if (getActivity() == null) {
                return;
            }
            AlertDialogFragment dialog = AlertDialogFragment.createWithTargetMessage(IntroStoreFollowFragment.this, 300,
                    getResources().getString(R.string.api_error_message_failed));
            dialog.display(getFragmentManager());
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
            if (getActivity() == null) {
                return;
            }
            AlertDialogFragment dialog = AlertDialogFragment.createWithTargetMessage(IntroStoreFollowFragment.this, 300,
                    getResources().getString(R.string.api_error_message_failed));
            dialog.display(getFragmentManager());
        }

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            if (getActivity() == null) {
                return;
            }
            // The push status was stored, so the flow moves on to the already-followed shops.
            requestFollowedShops(IntroStoreFollowFragment.this);
        }
    };

    /**
     * Called for success, error and failure alike, so the flow always continues to location with
     * whatever items the loader holds. With permission already granted it searches at once;
     * otherwise the answer to request code 101 arrives in onRequestPermissionsResult.
     */
    public static void onFollowedShopsLoaded(IntroStoreFollowFragment fragment) {
        fragment.followedShops.clear();
        fragment.followedShops = fragment.followedShopLoader.getItems();

        if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fragment.startLocationSearch();
        } else {

            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;

            fragment.requestPermissions(permissions, 101);
        }
    }

    /**
     * Merges followed and nearby shops for display. It reads nearbyShopLoader's items, so it must
     * run only after that loader's fetch has finished. When both lists are empty, the list is
     * hidden and the no-item message is shown instead.
     */
    public static void showNearbyStores(IntroStoreFollowFragment fragment) {
        fragment.nearbyShops.clear();
        fragment.nearbyShops = fragment.nearbyShopLoader.getItems();

        if (fragment.nearbyShops.size() != 0 || fragment.followedShops.size() != 0) {

            List<Shop> shops = new ArrayList<>();
            shops.addAll(fragment.followedShops);

            // フォロー済みの店舗と重複する近くの店舗を除外
            for (Shop followedShop : fragment.followedShops) {
                Iterator<Shop> iterator = fragment.nearbyShops.iterator();
                while (iterator.hasNext()) {
                    Shop nearbyShop = iterator.next();
                    if (followedShop.shopCode.equals(nearbyShop.shopCode)) {
                        iterator.remove();
                    }
                }
            }
            shops.addAll(fragment.nearbyShops);

            // 表示は最大3件
            int loopCount = shops.size() - 1;
            // Removes from the end, so followed shops, added first, win over nearby ones. With 2
            // followed and 3 nearby shops, size 5 drops indices 4 and 3 and leaves both followed
            // shops and the first nearby one.
            for (int i = loopCount; shops.size() > 3; i--) {
                shops.remove(i);
            }

            fragment.showStores(shops);
            return;
        }

        fragment.rootView.findViewById(R.id.shop_follow_nearby_store_recycler).setVisibility(View.GONE);
        fragment.rootView.findViewById(R.id.shop_follow_nearby_store_no_item_message).setVisibility(View.VISIBLE);
    }

    /**
     * The static helpers take the fragment explicitly so anonymous listeners and outside callbacks
     * can reach its members.
     */
    public static void updateLoadingVisibility(IntroStoreFollowFragment fragment, View view, boolean visible) {
        fragment.setLoadingVisible(view, visible);
    }

    public static void requestFollowedShops(IntroStoreFollowFragment fragment) {
        fragment.loadFollowedShops();
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitleWithDescription(getString(R.string.page_title_store_follow),
                getString(R.string.accessibility_page_title_store_follow));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shop_follow_fragment, container, false);

        // スタートボタンの設定
        startButton = (MaterialButton) rootView.findViewById(R.id.start_up_app_button);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the location search and any running shop requests before the fragment is
        // destroyed, so their results no longer arrive here.
        if (locationFinder != null) {
            locationFinder.stopLocating();
        }
        if (nearbyShopLoader != null) {
            nearbyShopLoader.cancel();
        }
        if (followedShopLoader != null) {
            followedShopLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        followedShopLoader = new OfficialShopListRequest(getActivity());
        nearbyShopLoader = new ShopListRequest(getActivity());
        // With the notification dialog answered before, onStart shows none, so the shops load here.
        if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("isFirstNotificationConfirm", true)) {
            loadFollowedShops();
        }

        startButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start the service twice before the
                // activity finishes.
                startButton.setEnabled(false);
                List<String> storeIds = new ArrayList<>();
                // The adapter is null when no list was ever shown, and then an empty code list is
                // sent.
                if(storeAdapter != null) {
                    Map<String, Boolean> map = storeAdapter.checkedStates;

                    for (String key : map.keySet()) {
                        // Keys are the shop codes tracked by the adapter; only entries marked true
                        // are followed.
                        if (map.get(key)) {
                            storeIds.add(key);
                        }
                    }
                }

                Intent storeFollowService = new Intent(getActivity(), IntroFollowStoreService.class);
                storeFollowService.putExtra("store_codes", (ArrayList) storeIds);
                getActivity().startService(storeFollowService);

                // Navigation does not wait for the service, which runs the follow requests on its
                // own.
                goToMemberHomePage();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean isFirstNotificationConfirm = preferences.getBoolean("isFirstNotificationConfirm", true);

        // Shown only until the user answers once; both answers clear the flag in onPermitLocation
        // or onDenyLocation with code 200.
        if (isFirstNotificationConfirm) {
            NotificationConfirmDialogFragment dialog =
                    NotificationConfirmDialogFragment.newInstance(this, 200);
            dialog.show(getFragmentManager(), "NotificationConfirmDialogFragment");
        }

    }

    @Override
    public void onButtonClicked(int requestCode, int which) {
        // 300 is the request code of the push status error alert, so its button retries the
        // followed shop load.
        if (requestCode == 300) {
            loadFollowedShops();
        }
    }

    /**
     * The finder reports back through onLocationFound or onDenyLocation. It is kept in a field so
     * onDestroy can stop it.
     */
    public void startLocationSearch() {
        setLoadingVisible(getView(), true);
        locationFinder = new LocationFinder(getContext(), this);
        locationFinder.requestLocation();
    }

    @Override
    public void onDenyLocation(int code) {
        // Code 100 handles a declined location request by continuing without a location. Code 200
        // is the notification dialog's request code set in onStart.
        if (code == 100) {
            onLocationFound(null);
        } else if (code == 200) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            // commit writes synchronously, so the flag is stored before onViewCreated or onStart
            // next reads it.
            editor.putBoolean("isFirstNotificationConfirm", false);
            editor.commit();

            // キャンセル後も通知フラグを送る
            PushStatusRequest task = new PushStatusRequest(getContext());
            ResponseCallback callback = this.pushStatusCallback;
            String url = AppUtils.buildUrl(MujiApplication.appContext.getString(R.string.url_corporate_domain),
                    MujiApplication.appContext.getString(R.string.api_regist_push_status));
            RequestParams params = RequestFactory.createParams(task.context);
            // Both message flags are sent as "1" even on this declining path.
            params.map.put("remindMessageFlag", "1");
            params.map.put("campaignMessageFlag", "1");
            JSONObject response = task.execute(url, callback, params, false);
            // When execute returns a response directly, the success path is run here, which moves
            // on to the followed shop load.
            if (response != null && callback != null) {
                callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onPermitLocation(int code) {
        if (code == 100) {
            // Code 100 starts searching right away; code 200 records the notification answer and
            // starts the shop flow.
            startLocationSearch();
        } else if (code == 200) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstNotificationConfirm", false);
            editor.commit();

            loadFollowedShops();
        }
    }

    public final void loadFollowedShops() {
        // The listener is set again on each call, so a retry from the alert replaces the earlier
        // one on the same loader.
        followedShopLoader.listener = new PagedListLoader.ListListener() {
            @Override
            public void onError(int statusCode) {
                AppUtils.log();
                updateLoadingVisibility(IntroStoreFollowFragment.this, getView(), false);
                onFollowedShopsLoaded(IntroStoreFollowFragment.this);
            }

            @Override
            public void onFailure(PagedListLoader<?> loader) {
                AppUtils.log();
                updateLoadingVisibility(IntroStoreFollowFragment.this, getView(), false);
                onFollowedShopsLoaded(IntroStoreFollowFragment.this);
            }

            @Override
            public void onSuccess(JSONObject response) {
                AppUtils.log();
                updateLoadingVisibility(IntroStoreFollowFragment.this, getView(), false);
                onFollowedShopsLoaded(IntroStoreFollowFragment.this);
            }
        };
        // Loads only the next page, so a single call shows the first page of followed shops.
        followedShopLoader.fetchNextPage();
    }

    @Override
    public void onLocationFound(Location location) {
        if (location != null) {

            // Searches around the found coordinates; the result arrives through
            // IntroStoreFollowCallback, which is given this fragment.
            nearbyShopLoader.setNearbyParams(location.getLatitude(), location.getLongitude(), 3.0F, "1");
            nearbyShopLoader.listener = new IntroStoreFollowCallback(IntroStoreFollowFragment.this);
            nearbyShopLoader.fetchNextPage();

        } else {

            // With no location, only the followed shops can be shown, so the loading view is
            // hidden here rather than by a nearby shop callback.
            setLoadingVisible(getView(), false);
            if (this.followedShops.size() == 0) {

                rootView.findViewById(R.id.shop_follow_nearby_store_recycler).setVisibility(View.GONE);
                rootView.findViewById(R.id.shop_follow_nearby_store_no_item_message).setVisibility(View.VISIBLE);

            } else {

                // Trims followedShops in place to at most three, in the same way as
                // showNearbyStores.
                int loopCount = this.followedShops.size() - 1;
                for (int i = loopCount; this.followedShops.size() > 3; i--) {
                    this.followedShops.remove(i);
                }

                showStores(this.followedShops);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // Walks the requested permissions in parallel with grantResults; only fine
                // location is handled, and both answers record the choice and mark the location
                // prompt as seen.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    switch (permission) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("locationPermission", true);
                                editor.commit();

                                final SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor2 = preferences2.edit();
                                editor2.putBoolean("isFirstLocationConfirm", false);
                                editor2.commit();

                                // Granting continues with the search, while denying continues as
                                // if no location were found, so the list is still shown.
                                startLocationSearch();

                            } else {
                                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("locationPermission", false);
                                editor.commit();

                                final SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor2 = preferences2.edit();
                                editor2.putBoolean("isFirstLocationConfirm", false);
                                editor2.commit();

                                onLocationFound(null);
                            }
                            break;
                    }
                }
                break;
        }
    }

    public final void setLoadingVisible(View view, boolean visible) {
        // The view is null before onCreateView or after the view is destroyed, and then the call
        // does nothing.
        if (view == null) {
            return;
        }
        view.findViewById(R.id.loading).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call builds a new adapter and stores it, so the start button reads the checked states
     * of the list currently shown. Each call also records one page view.
     */
    public void showStores(List<Shop> shops) {

        RecyclerView storeRecyclerView =
                rootView.findViewById(R.id.shop_follow_nearby_store_recycler);

        // The adapter is new and set just above, so the notify call only redraws the same data.
        storeRecyclerView.setHasFixedSize(true);
        storeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        storeAdapter = new ShopFollowAdapter(getContext(), shops);
        storeRecyclerView.setAdapter(storeAdapter);

        storeRecyclerView.getAdapter().notifyDataSetChanged();

        //Analytics
        TrackingHelper trackingHelper = new TrackingHelper(getContext());
        trackingHelper.trackPage(getActivity(), getString(R.string.page_name_intro_store_follow),
                new PaymentParams());
    }

    private void goToMemberHomePage() {
        Intent intent = new Intent(getContext(), CustomerInformationActivity.class);

        // Forwards a "target" extra from the launching intent, if present, to the member screen.
        if (getActivity().getIntent().hasExtra("target")) {
            String target = getActivity().getIntent().getStringExtra("target");
            intent.putExtra("target", target);
        }

        int firstBottomNavi;

        // nearbyShops has already had followed shops removed by showNearbyStores. It stays
        // empty when location was denied or not found, which selects the MY_SHOP tab.
        if (nearbyShops.size() > 0) {
            firstBottomNavi = MainActivity.MainTab.MEMBERSHIP_CARD.getIndex();
        } else {
            firstBottomNavi = MainActivity.MainTab.MY_SHOP.getIndex();
        }

        intent.putExtra("FIRST_BOTTOM_NAVIGATION", firstBottomNavi);
        startActivity(intent);
        // Finishing removes this intro screen from the back stack once the member screen is
        // opened.
        getActivity().finish();
    }
}
