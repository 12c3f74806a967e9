/*
 * Lets the user change the quantity of each delivery passed in through the fragment arguments and
 * send the edited quantities to the server. The update button stays disabled until the adapter's
 * count callback finds a quantity that differs from the original. Tapping it checks the network,
 * shows the loading view and runs a DeliveryListRequest; when that fetch succeeds,
 * updateLoadListener sends the adapter's edited list and editListener reports the outcome. A
 * successful send shows a completion dialog with request code 1, and dismissing that dialog sets
 * RESULT_OK on the activity and goes back.
 */
package net.velnebex.passport.android.view.fragment.favorite;

import app.util.AppUtils;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import app.core.lib.common.NetworkActivity;
import app.api.request.DeliveryListRequest;
import app.api.request.PagedListLoader;
import app.api.request.ResponseCallback;
import widget.ui.DebounceClickListener;
import app.delivery.adapter.DeliveryUpdateCountAdapter;
import app.ui.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.dialog.FavoriteEditCompleteDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.Delivery;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 * Implements the edit-complete listener so the completion dialog created in editListener can call
 * onEditCompleteDismissed on this fragment.
 */
public class DeliveryListUpdateCountFragment extends MujiBaseFragment implements FavoriteEditCompleteDialogFragment.EditCompleteListener {
    public View rootView;
    public List<Delivery> deliveries = new ArrayList<>();
    public DeliveryListRequest updateLoader;
    /**
     * Kept as a field so the count callback can enable it and change its text colour.
     */
    public AppCompatButton updateButton;

    public View.OnClickListener updateClickListener = new DebounceClickListener() {
        @Override
        public void onClick(View v) {
            // The debounce base class's onClick runs first for every tap.
            super.onClick(v);

            // The host activity is cast to NetworkActivity, so this fragment needs that activity
            // type; without a connection no request is made and a network error dialog appears
            // instead.
            if(((NetworkActivity) getActivity()).isNetworkConnected()) {
                setLoading(true);
                // A new request is created for each tap with the application context, replacing
                // any earlier updateLoader.
                updateLoader = new DeliveryListRequest(getActivity().getApplicationContext());
                updateLoader.listener = updateLoadListener;
                updateLoader.fetchNextPage();
            } else {
                showError(DeliveryListUpdateCountFragment.this,
                        getString(R.string.network_error),
                        getString(R.string.network_error_description));
            }

        }
    };
    /**
     * Handles the fetch that comes before the send. Both failure paths hide the loading view first
     * and show the edit error only while the fragment is still attached, since getString needs an
     * attached fragment.
     */
    public PagedListLoader.ListListener updateLoadListener = new PagedListLoader.ListListener() {

        @Override
        public void onError(int resultCode) {
            AppUtils.log();
            setLoading(false);
            if (getActivity() == null) {
                return;
            }
            showAlertDialogWithTitle(getString(R.string.edit_error),
                            getString(R.string.edit_error_description));
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            setLoading(false);
            if (getActivity() == null) {
                return;
            }
            showAlertDialogWithTitle(getString(R.string.edit_error),
                            getString(R.string.edit_error_description));

        }

        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            // Sends the adapter's static editedDeliveries list, with the result reported to
            // editListener.
            updateLoader.sendDeliveryList(DeliveryUpdateCountAdapter.editedDeliveries, editListener);
        }
    };
    /**
     * Receives the result of sendDeliveryList. Every path hides the loading view before checking
     * whether the fragment is still attached to an activity.
     */
    public ResponseCallback editListener = new ResponseCallback() {

        @Override
        public void onSuccess(JSONObject result) {
            AppUtils.log();
            setLoading(false);
            // エラーでない場合
            if (getActivity() == null) {
                return;
            }

            // Request code 1 is the value onEditCompleteDismissed matches to leave the screen, and
            // this fragment is passed as the dialog's listener.
            FavoriteEditCompleteDialogFragment dialog = FavoriteEditCompleteDialogFragment.create(DeliveryListUpdateCountFragment.this, 1, getString(R.string.delivery_count_edit_complete));
            dialog.show(getFragmentManager(), "FavoriteEditCompleteDialogFragment");
        }

        @Override
        public void onFailure(String failureReason) {
            AppUtils.log();
            setLoading(false);
            if (getActivity() == null) {
                return;
            }
            // A non-null reason becomes the dialog title with the generic network description; a
            // null reason falls back to the edit error strings.
            if (failureReason != null) {
                showAlertDialogWithTitle(failureReason,
                        getString(R.string.network_error_description));
            } else {
                showAlertDialogWithTitle(getString(R.string.edit_error),
                        getString(R.string.edit_error_description));
            }
        }

        @Override
        public void onErrorCode(int resultCode) {
            AppUtils.log();
            setLoading(false);
            if (getActivity() == null) {
                return;
            }
            showAlertDialogWithTitle(getString(R.string.edit_error),
                    getString(R.string.edit_error_description));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_delivery_list_update_count, container, false);

        // Reads the key written by newInstance, so this fragment must be created with those
        // arguments.
        deliveries = getArguments().getParcelableArrayList("update_count_delivery_list");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateButton = (AppCompatButton) rootView.findViewById(R.id.delivery_list_update_button);
        updateButton.setOnClickListener(updateClickListener);
        // Starts disabled; in this fragment only the count callback turns it on.
        updateButton.setEnabled(false);

        TextView numberView = (TextView) rootView.findViewById(R.id.delivery_list_delivery_item_label);
        numberView.setText(getContext().getString(R.string.delivery_list_delivery_item_label, deliveries.size()));
        numberView.setContentDescription(getContext().getString(R.string.accessibility_delivery_list_delivery_item_label, deliveries.size()));


        // An empty list hides the recycler and shows the empty message; no adapter or count
        // callback is set, so the update button stays disabled.
        if (deliveries.size() == 0) {
            // 未配送の配送商品は0の場合
            rootView.findViewById(R.id.delivery_list_update_count_item_recycler).setVisibility(View.GONE);
            rootView.findViewById(R.id.delivery_list_empty_message).setVisibility(View.VISIBLE);
            return;
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.delivery_list_update_count_item_recycler);

        // recyclerViewについてのフォーマット
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(getResources(), R.drawable.delivery_list_decoration,
                getResources().getDimensionPixelSize(R.dimen.line_height)));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter's deliveries and editedDeliveries lists are static, so the callback below
        // and updateLoadListener read the same lists without holding this adapter.
        DeliveryUpdateCountAdapter adapter = new DeliveryUpdateCountAdapter(getContext(), deliveries);
        adapter.callback = new DeliveryUpdateCountAdapter.CountChangeListener() {
            @Override
            public void onCountChanged() {
                // Becomes true at the first index whose qty differs: original quantities 2,1
                // against edited 2,3 stop at index 1 with enabled true, while identical lists
                // leave it false.
                boolean enabled = false;

                // The static lists are compared by index, so editedDeliveries must hold at least
                // as many entries as deliveries, in the same order.
                List<Delivery> currentDeliveries = DeliveryUpdateCountAdapter.deliveries;
                List<Delivery> editedDeliveries = DeliveryUpdateCountAdapter.editedDeliveries;


                for (int i = 0; i < currentDeliveries.size(); i++) {
                    Delivery currentDelivery = currentDeliveries.get(i);
                    Delivery editedDelivery = editedDeliveries.get(i);
                    if(currentDelivery.qty != editedDelivery.qty)
                    {
                        enabled = true;
                        break;
                    }
                }

                updateButton.setEnabled(enabled);

                // The text colour is switched between the full theme colour and its 38 percent
                // variant to match the enabled state.
                if(enabled) {
                    updateButton.setTextColor(getContext().getResources().getColor(R.color.theme500));
                } else {
                    updateButton.setTextColor(getContext().getResources().getColor(R.color.theme500_38percent));
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitleWithDescription(getContext().getString(R.string.delivery_list_edit_count),
                getString(R.string.accessibility_delivery_list_edit_count));
        showBackButton();
    }

    @Override
    public void onEditCompleteDismissed(int requestCode) {
        // Only request code 1, used by the completion dialog in editListener, closes the screen;
        // any other code is ignored.
        switch (requestCode) {
            case 1:
            {
                if (getActivity() != null) {
                    // RESULT_OK is set on the activity first, and then the back action runs to
                    // leave this screen.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().onBackPressed();
                }
                break;
            }
            default:
                break;
        }
    }

    public void setLoading(boolean shown) {
        // Toggles the overlay with id loading; failure callbacks call it before their attachment
        // check, which works because rootView is still set.
        rootView.findViewById(R.id.loading).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public static DeliveryListUpdateCountFragment newInstance(List<Delivery> deliveries){

        // Entries are copied into a new ArrayList because putParcelableArrayList takes an
        // ArrayList, which also requires Delivery to be Parcelable; only the list is new, not the
        // elements.
        ArrayList<Delivery> deliveryBundleList = new ArrayList<>();
        for(Delivery data : deliveries){
            deliveryBundleList.add(data);
        }

        Bundle args = new Bundle();
        args.putParcelableArrayList("update_count_delivery_list", deliveryBundleList);

        DeliveryListUpdateCountFragment fragment = new DeliveryListUpdateCountFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static void showError(DeliveryListUpdateCountFragment fragment,
                          String errorTitle, String errorDescription) {
        fragment.showAlertDialogWithTitle(errorTitle, errorDescription);
    }
}
