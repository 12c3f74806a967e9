/*
 * Chooses the first tab to show at start-up and routes to it, then acts on deep-link extras left
 * on the activity's intent. onViewCreated sends a required version up and the "scheme_from_muji"
 * and "target" extras straight to a destination. Otherwise it asks for fine location, either
 * directly or through the runtime permission prompt. A location feeds a nearby shop search, while
 * no location, a denial or a dismissed prompt all reach navigateToNextScreen through
 * onLocationFound(null). Outside a version up, navigateToNextScreen opens the membership card when
 * the search holds items and my shop when it holds none, then runs handleIntentExtras and stops
 * the finder and the search. Each route checks the matching bottom navigation item and sets
 * MainActivity.currentTab, so the two stay in step.
 */
package net.velnebex.passport.android.view.fragment.top;

import app.util.AppUtils;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;


import app.api.request.FavoriteStoreListRequest;
import app.api.request.ResponseCallback;
import app.api.request.ShopListRequest;
import app.top.callbacks.TopFragmentCallback;
import location.tracker.LocationFoundCallback;
import location.tracker.LocationFinder;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.LocationConfirmDialigFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.FavoriteStore;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;

import org.json.JSONObject;

/**
 * This class handles loading of shop codes. If the fetching is successful it redirects user to
 * corresponding web page.
 */

public class TopFragment extends MujiBaseFragment implements LocationFoundCallback,
        LocationConfirmDialigFragment.LocationConfirmListener {
    /**
     * Inflated in onCreateView; navigateToNextScreen finds its NavController through this view, so
     * it must exist before that method runs.
     */
    public View rootView;

    /**
     * Belongs to the activity's layout, not this fragment's; every route checks one of its items
     * so the highlight matches MainActivity.currentTab.
     */
    public BottomNavigationView bottomNavigation;

    /**
     * A destination id passed by push notification.
     */
    public String transitionId;

    /**
     * Taken from the activity's nav host in onViewCreated and used with destination ids; stays
     * null when no nav host fragment is found.
     */
    public NavController navController;

    /**
     * A location finder using google play service and / or regular system location service as
     * fallback.
     */
    public LocationFinder locationHelper;

    /**
     * Find a near shop, prevent to another screen.
     */
    public ShopListRequest nearbyShopSearch;


    @Override
    public void initViews() {
        hideActionBarViews();
        showLeftButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_top, container, false);
        // Looked up in the activity rather than in rootView, since the bar is outside this
        // fragment's layout.
        bottomNavigation = (BottomNavigationView) getActivity().findViewById(R.id.bottom_navigation);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are built before any view exists, so onViewCreated and the permission and
        // dialog callbacks can use them; the finder reports back through onLocationFound on this
        // fragment.
        nearbyShopSearch = new ShopListRequest(getContext());
        locationHelper = new LocationFinder(getContext(), this);

        MainActivity activity = (MainActivity) getActivity();
        // Turns the activity's progress indicator on while the start-up route is being worked out.
        activity.setProgressVisible(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_fragment);
            if (navHostFragment != null) {
                navController = navHostFragment.getNavController();
            }
        }

        // A required version up skips intent and location handling here; navigateToNextScreen
        // sends the user to the membership card.
        if (isVersionUpRequired()) {
            navigateToNextScreen();
            return;
        }

        Bundle bundle = new Bundle();

        // scheme_from_muji is checked before target and only for presence, so even an empty value
        // opens my shop.
        if (getActivity().getIntent().hasExtra("scheme_from_muji")) {
            navController.navigate(R.id.my_shop_fragment, null, new NavOptions.Builder().build());
            bottomNavigation.getMenu().getItem(MainActivity.MainTab.MY_SHOP.getIndex()).
                    setChecked(true);
            // currentTab is static on MainActivity and is set on every route together with the
            // checked item.
            MainActivity.currentTab = MainActivity.MainTab.MY_SHOP;
        } else if (getActivity().getIntent().hasExtra("target")) {
            String target = getActivity().getIntent().getStringExtra("target");
            bundle.putString("target", target);

            AppUtils.log("[TopFragment]No version up request." + " Transition ID:" + target);

            // Only the part before the first hyphen is the id, while the bundle keeps the full
            // target: "5-123" gives "5", and a target with no hyphen is used whole.
            transitionId = target.split("-")[0];
            // Ids "1" and "6" open the membership card and "5" opens my shop. Any other id opens
            // the tab MainActivity picked for the target (currentTabIndex), with no location request.
            if ("1".equals(transitionId) || "6".equals(transitionId)) {
                try {
                    AppUtils.log("[TopFragment]Go next Membership." +
                            " Transition ID:" + target);
                    navController.navigate(R.id.membership_card_fragment, bundle, new NavOptions.Builder().build());
                    bottomNavigation.getMenu().getItem(MainActivity.MainTab.MEMBERSHIP_CARD.getIndex()).setChecked(true);
                    MainActivity.currentTab = MainActivity.MainTab.MEMBERSHIP_CARD;
                } catch (IllegalArgumentException e) {
                    AppUtils.log();
                    e.getLocalizedMessage();
                }
            } else if ("5".equals(transitionId)) {
                try {
                    AppUtils.log("[TopFragment]Go next fromMUJI." +
                            " Transition ID:" + target);
                    navController.navigate(R.id.my_shop_fragment, bundle, new NavOptions.Builder().build());
                    bottomNavigation.getMenu().getItem(MainActivity.MainTab.MY_SHOP.getIndex()).setChecked(true);
                    MainActivity.currentTab = MainActivity.MainTab.MY_SHOP;
                } catch (IllegalArgumentException e) {
                    AppUtils.log();
                    e.getLocalizedMessage();
                }
            } else {
                // The one index picks the destination, the checked item and the MainTab value, so
                // the bottom menu order must match the MainTab enum order.
                int index = ((MainActivity) getActivity()).currentTabIndex;
                navController.navigate(bottomNavigation.getMenu().getItem(index).getItemId(), bundle, new NavOptions.Builder().build());
                bottomNavigation.getMenu().getItem(index).setChecked(true);
                MainActivity.currentTab = MainActivity.MainTab.values()[index];
            }

        } else {
            // Only fine location is checked; when granted, locating starts at once, otherwise the
            // runtime prompt is shown and onRequestPermissionsResult continues the flow.
            boolean hasLocationPermission =
                    ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED;
            if (hasLocationPermission) {
                AppUtils.log("[TopFragment]Get location.");
                locationHelper.requestLocation();
            } else {
                // Request code 101 must match the case handled in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        101);
            }
        }
    }


    /**
     * Store the value of each Granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // permissions and grantResults are parallel arrays read by the same index. They
                // arrive empty when the request is dismissed, which goes on as a denial does.
                if (permissions.length == 0) {
                    onLocationFound(null);
                }
                // Permissions other than fine location fall through the inner switch with no
                // effect.
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                // Both outcomes record the answer and clear the first-confirmation
                                // flag; commit writes synchronously, so the values are stored
                                // before locating starts.
                                SharedPreferences.Editor editor =
                                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                                editor.putBoolean("locationPermission", true);
                                editor.commit();

                                SharedPreferences.Editor alfEditor =
                                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                                alfEditor.putBoolean("isFirstLocationConfirm", false);
                                alfEditor.commit();

                                //If accepted → The FIrst location information is obtained.
                                locationHelper.requestLocation();
                            } else {
                                SharedPreferences.Editor editor =
                                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                                editor.putBoolean("locationPermission", false);
                                editor.commit();

                                SharedPreferences.Editor alfEditor =
                                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                                alfEditor.putBoolean("isFirstLocationConfirm", false);
                                alfEditor.commit();


                                // A denial takes the same route as a missing location, so start-up
                                // still reaches a tab.
                                onLocationFound(null);
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Called with the current location, or null if no GPS location is available.
     */
    @Override
    public void onLocationFound(Location location) {
        if (null != location) {
            AppUtils.log("[TopFragment]Exist GPS.");
            // The coordinates go to the search with fixed extra arguments; the listener is set
            // before fetchNextPage so the response reaches the TopFragmentCallback that holds this
            // fragment.
            nearbyShopSearch.setNearbyParams(location.getLatitude(),
                    location.getLongitude(), 0.3f, "0");
            nearbyShopSearch.listener = new TopFragmentCallback(this);
            nearbyShopSearch.fetchNextPage();
        } else {
            AppUtils.log("[TopFragment]No GPS.");
            navigateToNextScreen();
        }
    }

    /**
     * Static entry point that lets code holding only a fragment reference continue the start-up
     * route.
     */
    public static void proceedNavigation(TopFragment fragment) {
        fragment.navigateToNextScreen();
    }

    /**
     * Outside a version up, the choice depends only on the nearby search result: a null or empty
     * list opens my shop, any item opens the membership card. Destinations are reached through
     * top-fragment action ids, which the navigation library resolves against the current
     * destination, so this must run while this fragment is current.
     */
    public final void navigateToNextScreen() {
        if (isVersionUpRequired()) {
            AppUtils.log();
            bottomNavigation.getMenu().getItem(MainActivity.MainTab.MEMBERSHIP_CARD.getIndex()).setChecked(true);
            // No target is passed to the destination.
            Bundle args = new Bundle();
            // A null target is put explicitly, so the destination finds the key present with no
            // value.
            args.putString("target", null);
            Navigation.findNavController(rootView).navigate(R.id.action_top_fragment_to_membership_card_fragment,
                    args, null);
            MainActivity.currentTab = MainActivity.MainTab.MEMBERSHIP_CARD;
        }else {
            // A single returned shop is enough to choose the membership card.
            if (nearbyShopSearch.getItems() == null || nearbyShopSearch.getItems().size() == 0) {
                // It does not exist near shop.
                AppUtils.log();
                bottomNavigation.getMenu().getItem(MainActivity.MainTab.MY_SHOP.getIndex()).setChecked(true);
                AppUtils.log("[TopFragment]Go next fromMUJI.");
                Bundle args = new Bundle();
                args.putString("target", null);
                Navigation.findNavController(rootView).navigate(R.id.action_top_fragment_to_my_shop_fragment,
                        args, null);
                MainActivity.currentTab = MainActivity.MainTab.MY_SHOP;
                // The in-app messaging event fires only on the my shop route, not on the
                // membership route.
                FirebaseInAppMessaging.getInstance().triggerEvent("start_app");
                AppUtils.log();
            } else {
                // Go to MUJI member screen.
                AppUtils.log();
                bottomNavigation.getMenu().getItem(MainActivity.MainTab.MEMBERSHIP_CARD.getIndex()).setChecked(true);
                AppUtils.log("[TopFragment]Go next Membership.");
                Bundle args = new Bundle();
                args.putString("target", null);
                Navigation.findNavController(rootView).navigate(R.id.action_top_fragment_to_membership_card_fragment,
                        args, null);
                MainActivity.currentTab = MainActivity.MainTab.MEMBERSHIP_CARD;
            }

            // Handle possible Intents
            handleIntentExtras();

            // Cancel GPS.
            if (locationHelper != null) {
                // The version-up branch above skips this clean-up and the intent handling.
                locationHelper.stopLocating();
            }

            // Terminate a request of the shop screen.
            if (nearbyShopSearch != null) {
                nearbyShopSearch.cancel();
            }

        }
    }

    /**
     * Checks three scheme extras in order (shop code, JAN code, scheme_from_muji), takes the first
     * non-empty one and removes it from the intent, so a later call does not act on it twice. A
     * shop code is added as a favorite store and then opens the shop detail page, a JAN code opens
     * the product page in WebViewActivity, and scheme_from_muji opens the my shop tab.
     */
    public final void handleIntentExtras() {
        String goNextTransactionValue = "";
        // 0 means no scheme extra; 1, 2 and 4 mark shop code, JAN code and scheme_from_muji.
        int schemeType = 0;

        if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("scheme_shop_code"))) {
            schemeType = 1;
            goNextTransactionValue = getActivity().getIntent().getStringExtra("scheme_shop_code");
            getActivity().getIntent().getStringExtra("countryCode");
            // countryCode is removed together with the shop code.
            getActivity().getIntent().removeExtra("scheme_shop_code");
            getActivity().getIntent().removeExtra("countryCode");
        }else if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("scheme_jan_code"))) {
            schemeType = 2;
            goNextTransactionValue = getActivity().getIntent().getStringExtra("scheme_jan_code");
            getActivity().getIntent().removeExtra("scheme_jan_code");
        } else if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("scheme_from_muji"))) {
            schemeType = 4;
            goNextTransactionValue = getActivity().getIntent().getStringExtra("scheme_from_muji");
            getActivity().getIntent().removeExtra("scheme_from_muji");
        }

        //Since the processing is executed if it is a deep link, do not fetch it again
        if (schemeType >= 1 && schemeType <= 3) {
            // Listeners hear about shop and JAN links only, and the same flag is stored in
            // MujiApplication.shopListStatus; types 1 and 2 are set only for a non-empty value, so
            // the flag is false here.
            boolean isShopListEmpty = MujiApplication.shopListStatus = TextUtils.isEmpty(goNextTransactionValue);
            for (MujiApplication.ShopListStatusListener listener : MujiApplication.shopListStatusListeners) {
                listener.onShopListStatusChanged(isShopListEmpty);
            }
        }

        AppUtils.log();
        // && binds tighter than ||, so this returns when the type is 0 or a type from 1 to 3 has
        // an empty value; a shop code link gives type 1 with a value and passes on.
        if (schemeType >= 1 && schemeType <= 3 && TextUtils.isEmpty(goNextTransactionValue) || schemeType == 0) {
            return;
        }

        if (schemeType == 1) {
            final String shopCode = goNextTransactionValue;
            final FavoriteStoreListRequest favoriteStoreRequest = new FavoriteStoreListRequest(getContext());
            // Every outcome opens the shop detail page; only success caches the store locally and
            // passes a null error message.
            favoriteStoreRequest.addFavoriteStore(shopCode, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    FavoriteStore favoriteStore = new FavoriteStore();
                    favoriteStore.shopCd = shopCode;
                    favoriteStoreRequest.cacheFavoriteStore(favoriteStore);
                    openWebPage(TopFragment.this, null, shopCode);
                }
                @Override
                public void onErrorCode(int errorCode) {
                    String err;
                    // Code 301 picks the following-store message; any other error code, and a
                    // request failure, use the general follow error.
                    if (errorCode == 301) {
                        err = TopFragment.this.getString(R.string.following_store_error);
                    } else {
                        err = TopFragment.this.getString(R.string.follow_error);
                    }
                    openWebPage(TopFragment.this, err, shopCode);
                }
                @Override
                public void onFailure(String error) {
                    String flwErr = TopFragment.this.getString(R.string.follow_error);
                    openWebPage(TopFragment.this, flwErr, shopCode);
                }
            });
        } else if (schemeType == 2) {
            Context context = TopFragment.this.getContext();
            // The JAN code is passed as the product argument, with both remaining arguments null.
            startActivity(WebViewActivity.createMultipleChoiceProductIntent(context, goNextTransactionValue, null, null));
        } else if (schemeType == 4) {
            // Unlike the navigateToNextScreen routes, this uses the navController from
            // onViewCreated with a destination id rather than an action.
            navController.navigate(R.id.my_shop_fragment, null, new NavOptions.Builder().build());
            bottomNavigation.getMenu().getItem(MainActivity.MainTab.MY_SHOP.getIndex()).setChecked(true);
            MainActivity.currentTab = MainActivity.MainTab.MY_SHOP;
        }
    }


    /**
     * Open shops detail
     *
     * @param errorMessage Error message if something went wrong.
     * @param shopCode     Shop card of the shop.
     */
    public static void openWebPage(TopFragment TopFragment, String errorMessage, String shopCode) {
        // The parameter shares the class name, so TopFragment inside this method refers to the
        // instance passed in.
        Context context = TopFragment.getContext();
        Intent intent = WebViewActivity.createShopDetailIntent(context, shopCode, true, errorMessage);
        TopFragment.startActivity(intent);

    }


    /**
     * Called when location use was permitted in the confirmation dialog.
     *
     * @param requestCode Request code of the dialog; 100 starts locating.
     */
    @Override
    public void onPermitLocation(int requestCode) {
        // Any other request code is ignored.
        if (requestCode == 100) {
            locationHelper.requestLocation();
        }
    }

    @Override
    public void onDenyLocation(int requestCode) {
        if (requestCode == 100) {
            onLocationFound(null);
        }
    }
}
