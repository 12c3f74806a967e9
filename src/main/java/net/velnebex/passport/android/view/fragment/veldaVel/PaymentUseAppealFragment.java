/*
 * Runs a payment-use appeal screen in two modes set by the "isNewDL" argument. In new-download
 * mode it hides the action bar, shows a skip button and asks LocationFinder for a position when
 * the "locationPermission" preference is true. On skip or back it searches nearby shops, then
 * opens MainActivity on a tab chosen by whether any shop came back. Otherwise it shows a titled
 * action bar, hides skip and records "isFirstViewPayUseAppeal". In either mode the use button
 * shows loading, turns off back on the ModalActivity and fetches account info. onCreate reads the
 * mode before onCreateView, which creates shopRequest only in new-download mode.
 */
package net.velnebex.passport.android.view.fragment.veldaVel;

import app.util.AppUtils;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;

import app.api.request.ShopListRequest;
import app.api.request.PagedListLoader;
import app.api.request.AccountApi;
import app.core.base.shared.ui.fragment.FragmentHost;
import location.tracker.LocationFinder;
import location.tracker.LocationFoundCallback;
import app.util.ResourceHelper;
import i.a.a.a.tracking.pay.AuthStatusPresenter;
import app.veldavel.settlement.PaymentUseAppealCallback;


import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.OnRestartCloseModalActivity;
import net.velnebex.passport.android.VeldaVelActivity;
import net.velnebex.passport.android.dialog.ListDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.hamburger.RestoreSettingNetStoreFragment;
import net.velnebex.passport.android.view.fragment.webview.NetStoreRegisterWebViewFragment;

import org.json.JSONObject;

public class PaymentUseAppealFragment extends MujiBaseFragment implements LocationFoundCallback, ListDialogFragment.ItemListener, FragmentHost {

    public View rootView;
    public AppCompatButton useAppealButton;
    public AppCompatButton skipAppealButton;

    /**
     * Set in onCreate from the argument key "isNewDL", which is spelled differently from this
     * field. It stays false when there are no arguments, which selects the titled action bar mode.
     */
    public boolean isNewDl;

    public LocationFinder locationHelper;
    public ShopListRequest shopRequest;
    /**
     * Stays null until LocationFinder reports a position. While it is null, skip and back go
     * straight to goToMain without searching.
     */
    public Location lastLocation;
    /**
     * Starts empty, so goToMain opens the MY_SHOP tab unless a shop search succeeded first.
     */
    public List<Shop> shops = new ArrayList<>();

    @Override
    public void initViews() {
        if(isNewDl) {
            getActivity().findViewById(R.id.actionbarLayout).setVisibility(View.GONE);
        } else {
            hideActionBarViews();
            String title = getString(R.string.pay_use_appeal_title);
            setActionBarTitle(title);
            showBackButton();
        }
    }

    /**
     * Needs a non-null shopRequest: onCreateView makes one in new-download mode and onBackPressed
     * makes a fresh one. The listener is set before fetchNextPage so that the result reaches
     * shopListLoaded.
     */
    public final void searchShops(Location location) {
        // Passes the coordinates together with 3.0F and "1" as the nearby search parameters.
        shopRequest.setNearbyParams(location.getLatitude(), location.getLongitude(), 3.0F, "1");
        shopRequest.listener = shopListLoaded;
        shopRequest.fetchNextPage();
    }

    /**
     * Success, HTTP error and failure all end in goToMain, so a failed search still leaves this
     * screen. Only onSuccess changes shops.
     */
    private PagedListLoader.ListListener shopListLoaded = new PagedListLoader.ListListener() {
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            shops.clear();
            // The list is replaced by the request's items. If two shops come back, goToMain picks
            // the MEMBERSHIP_CARD tab.
            shops = shopRequest.getItems();
            goToMain();
        }

        @Override
        public void onError(int httpCode) {
            AppUtils.log();
            goToMain();
        }

        @Override
        public void onFailure(PagedListLoader<?> request) {
            AppUtils.log();
            goToMain();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if(isNewDl) {
            // With the preference false or missing, no location is requested, lastLocation stays
            // null and skip never searches.
            boolean permission = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("locationPermission", false);
            AppUtils.log();
            if(permission) {
                if(locationHelper != null) {
                    // Stops the earlier finder before it is replaced, so running onStart again
                    // does not leave two finders reporting to this fragment.
                    locationHelper.stopLocating();
                }
                locationHelper = new LocationFinder(getContext(), this);
                locationHelper.requestLocation();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        useAppealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUseAppealClicked();
            }
        });

        if(isNewDl) {
            skipAppealButton.setVisibility(View.VISIBLE);
            skipAppealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(lastLocation != null) {
                        searchShops(lastLocation);
                    } else {
                        goToMain();
                    }
                }
            });
        } else {
            // INVISIBLE keeps the space the button takes up in the layout. Only this mode marks
            // the first view, and commit writes the preference synchronously.
            skipAppealButton.setVisibility(View.INVISIBLE);
            SharedPreferences.Editor editPref = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editPref.putBoolean("isFirstViewPayUseAppeal", true);
            editPref.commit();
        }
    }

    @Override
    public void onItemSelected(int requestCode, int which, String str) {
        // Only request code 1 is handled. Choice 0 swaps in the restore-setting screen, choice 1
        // starts the register web view in its own activity, and any other choice is ignored.
        if(requestCode != 1) return;

        switch(which) {
            case 0:
                replaceContentFragment(new RestoreSettingNetStoreFragment());
                break;

            case 1:
                Intent intent = new Intent(getContext(), OnRestartCloseModalActivity.class);
                intent.putExtra("fragmentClass", NetStoreRegisterWebViewFragment.class);
                startActivity(intent);
                break;

            default :
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            isNewDl = bundle.getBoolean("isNewDL", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment_use_appeal, container, false);

        useAppealButton = (AppCompatButton)rootView.findViewById(R.id.use_appeal_button);
        skipAppealButton = (AppCompatButton)rootView.findViewById(R.id.skip_appeal_button);

        if(isNewDl) {
            // The request exists only in new-download mode. The null checks in onDestroy and
            // onBackPressed depend on this.
            shopRequest = new ShopListRequest(getActivity());
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops location updates and cancels any pending shop search, so neither calls back into a
        // destroyed fragment.
        if(locationHelper != null) {
            locationHelper.stopLocating();
        }

        if(shopRequest != null) {
            shopRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // In VeldaVelActivity, back runs the same path as the skip button. shopRequest is
        // created here because onCreateView makes it only when isNewDl. Back is always consumed.
        if (getActivity().getClass().getName().equals(VeldaVelActivity.class.getName())) {
            if(shopRequest != null) {
                shopRequest.cancel();
            }
            shopRequest = new ShopListRequest(getActivity());

            if(lastLocation != null) {
                searchShops(lastLocation);
            } else {
                goToMain();
            }
        } else {
            getActivity().finish();
        }
        return true;
    }

    // Shows the loading view and blocks touches on the window while loading.
    public final void setLoading(boolean loading) {
        rootView.findViewById(R.id.loading).setVisibility(loading ? View.VISIBLE : View.GONE);

        // The loading view is updated before this check. The touch flag is changed only while the
        // fragment still has its view.
        if (getView() == null)
            return;

        if (loading)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        else
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void onUseAppealClicked() {
        PaymentUseAppealCallback callback = new PaymentUseAppealCallback(this);
        AuthStatusPresenter presenter = new AuthStatusPresenter(callback);
        setLoading(true);
        // Turns off back on the host while the account request runs. The cast in setActivityBusy
        // requires the host to be a ModalActivity.
        setActivityBusy(false);
        // The account result goes to the presenter's corporateCallback, which is built around
        // PaymentUseAppealCallback holding this fragment.
        new AccountApi(ResourceHelper.instance.context).fetchAccountInfo(presenter.corporateCallback, false);
    }

    public void setActivityBusy(boolean backPressEnabled) {
        ((ModalActivity)getActivity()).backPressEnabled = backPressEnabled;
    }

    public final void goToMain() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // Forwards the "target" extra only when the current activity's intent has one.
        if(getActivity().getIntent().hasExtra("target")) {
            intent.putExtra("target", getActivity().getIntent().getStringExtra("target"));
        }
        // For example, one or more shops found gives the MEMBERSHIP_CARD index. No shops, or no
        // search at all, gives the MY_SHOP index.
        intent.putExtra("FIRST_BOTTOM_NAVIGATION", shops.size() > 0 ? MainActivity.MainTab.MEMBERSHIP_CARD.getIndex() : MainActivity.MainTab.MY_SHOP.getIndex());
        startActivity(intent);
        // Finishing here means back from MainActivity does not return to this screen.
        getActivity().finish();
    }

    @Override
    public void onLocationFound(Location location) {
        // Only stores the position. The search waits until skip or back is pressed.
        lastLocation = location;
    }
}
