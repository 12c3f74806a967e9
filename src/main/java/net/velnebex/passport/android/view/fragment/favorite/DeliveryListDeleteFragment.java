/*
 * Lets the user tick delivery entries and then remove them from the delivery list. newInstance
 * clears each entry's checked flag and passes the list through the arguments; onViewCreated shows
 * it through a DeliveryDeleteAdapter. The adapter callback and the select-all link both set the
 * delete button and the select-all link from the checked flags in the static
 * DeliveryDeleteAdapter.sharedDeliveries, not from the deliveries field. Confirming a delete
 * fetches a page with DeliveryListRequest, then removes the checked entries from that shared list
 * and sends the remaining list with sendDeliveryList. Dismissing the completion dialog hands
 * RESULT_OK back and navigates back.
 */
package net.velnebex.passport.android.view.fragment.favorite;

import app.util.AppUtils;
import android.app.Activity;
import android.graphics.Paint;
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
import app.delivery.adapter.DeliveryDeleteAdapter;
import app.delivery.holder.DeliveryViewHolder;
import app.ui.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.velnebex.passport.android.dialog.FavoriteDeleteConfirmDialogFragment;
import net.velnebex.passport.android.dialog.FavoriteEditCompleteDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.Delivery;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class DeliveryListDeleteFragment extends MujiBaseFragment implements
    FavoriteDeleteConfirmDialogFragment.ResultListener, FavoriteEditCompleteDialogFragment.EditCompleteListener {
    public View rootView;
    public TextView selectAllView;
    /**
     * Holds the paint flags as loaded from the layout. setSelectAllEnabled uses them to add or
     * drop the underline without losing the other flags.
     */
    public int selectAllPaintFlags;
    public List<Delivery> deliveries = new ArrayList<>();
    public RecyclerView recyclerView;
    public AppCompatButton deleteButton;

    //API
    public DeliveryListRequest deleteClient;

    public DeliveryListDeleteFragment() {
        // Required empty public constructor
    }

    /**
     * Sets checked to false on the passed objects themselves, so the caller's entries are unticked
     * too. onCreateView reads the list back under the same bundle key.
     */
    public static DeliveryListDeleteFragment newInstance(List<Delivery> deliveries) {
        ArrayList<Delivery> deliveryList = new ArrayList<>();
        for (Delivery delivery : deliveries) {
            delivery.checked = false;
            deliveryList.add(delivery);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("delete_delivery_list", deliveryList);

        DeliveryListDeleteFragment deliveryListDeleteFragment = new DeliveryListDeleteFragment();
        deliveryListDeleteFragment.setArguments(bundle);
        return deliveryListDeleteFragment;
    }

    /**
     * When enabled the text is gray500, and when disabled the 38 percent variant. The fragment
     * must be attached, since the colors come from its context.
     */
    public static void setDeleteButtonEnabled(DeliveryListDeleteFragment fragment, boolean enabled) {
        fragment.deleteButton.setEnabled(enabled);
        fragment.deleteButton.setTextColor((enabled)
                ? fragment.getContext().getResources().getColor(R.color.gray500)
                : fragment.getContext().getResources().getColor(R.color.gray500_38percent));
    }

    /**
     * When enabled the link gets the link color and an underline added to the saved flags. When
     * disabled it gets the label color and the saved flags alone, which removes the underline this
     * code added.
     */
    public static void setSelectAllEnabled(DeliveryListDeleteFragment fragment, boolean enabled) {
        fragment.selectAllView.setEnabled(enabled);
        fragment.selectAllView.setTextColor((enabled)
                ? fragment.getContext().getResources().getColor(R.color.blue_native_link)
                : fragment.getContext().getResources().getColor(R.color.gray_item_label));
        fragment.selectAllView.setPaintFlags((enabled)
                ? fragment.selectAllPaintFlags | Paint.UNDERLINE_TEXT_FLAG
                : fragment.selectAllPaintFlags);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectAllView = rootView.findViewById(R.id.delivery_list_delete_item_all_select);
        selectAllPaintFlags = selectAllView.getPaintFlags();
        // The link starts underlined to match its enabled state.
        selectAllView.setPaintFlags(selectAllPaintFlags | Paint.UNDERLINE_TEXT_FLAG);
        deleteButton = rootView.findViewById(R.id.delivery_list_delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteDeleteConfirmDialogFragment.createConfirm(DeliveryListDeleteFragment.this, 1,
                        getString(R.string.delivery_delete_confirm), getString(R.string.delivery_delete_positive_button))
                    .show(getFragmentManager(), "FavoriteDeleteConfirmDialogFragment");
            }
        });
        // Delete starts disabled because newInstance cleared every checked flag.
        deleteButton.setEnabled(false);
        TextView deliveryItemLabel = rootView.findViewById(R.id.delivery_list_delivery_item_label);
        deliveryItemLabel.setText(getContext().getString(R.string.delivery_list_delivery_item_label, deliveries.size()));
        deliveryItemLabel.setContentDescription(getContext().getString(R.string.accessibility_delivery_list_delivery_item_label, deliveries.size()));

        // With no entries, the recycler is hidden and the select-all link gets no click listener,
        // so tapping it does nothing.
        if (deliveries.size() == 0) {
            rootView.findViewById(R.id.delivery_list_update_count_item_recycler).setVisibility(View.GONE);
            rootView.findViewById(R.id.delivery_list_empty_message).setVisibility(View.VISIBLE);
        } else {
            recyclerView = rootView.findViewById(R.id.delivery_list_update_count_item_recycler);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new DividerDecoration(getResources(),
                    R.drawable.delivery_list_decoration, getResources().getDimensionPixelSize(R.dimen.line_height)));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            final DeliveryDeleteAdapter adapter = new DeliveryDeleteAdapter(getContext(), deliveries);
            // Recomputes both controls from the shared list. Delete is enabled when at least one
            // entry is checked, and select-all is disabled only when every entry is checked. With
            // 3 entries, 3 checked turns select-all off, while 2 checked leaves it on.
            adapter.callback = () -> {
                List<Delivery> deliveryList = DeliveryDeleteAdapter.sharedDeliveries;
                boolean isEnabled = false;
                for (Delivery delivery : deliveryList) {
                    if (delivery.checked) {
                        isEnabled = true;
                        break;
                    }
                }

                setDeleteButtonEnabled(DeliveryListDeleteFragment.this, isEnabled);
                int counter = 0;

                for (Delivery delivery : deliveryList) {
                    if (delivery.checked)
                        counter++;
                }

                boolean selectAllIsEnabled = !(deliveryList.size() == counter);
                setSelectAllEnabled(DeliveryListDeleteFragment.this, selectAllIsEnabled);
            };
            recyclerView.setAdapter(adapter);
            recyclerView.getAdapter().notifyDataSetChanged();

            //すべて選択ボタン
            selectAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = recyclerView.getAdapter().getItemCount();
                    for (int i=0; i<size; i++) {
                        // Rows off screen have no holder; they show the checked state from the
                        // list below when they are bound.
                        DeliveryViewHolder holder = (DeliveryViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            holder.checkBox.setChecked(true);
                        }
                    }

                    // The shared list is updated as well, so rows bound later and the delete step
                    // see every entry as checked. it.set stores the same object back.
                    ListIterator<Delivery> it = DeliveryDeleteAdapter.sharedDeliveries.listIterator();
                    while (it.hasNext()) {
                        Delivery delivery = it.next();
                        delivery.checked = true;
                        it.set(delivery);
                    }
                    // Every entry is now checked, so the controls are set to what the adapter
                    // callback would compute: select-all off and delete on.
                    setSelectAllEnabled(DeliveryListDeleteFragment.this, false);
                    setDeleteButtonEnabled(DeliveryListDeleteFragment.this, true);
                }
            });
        }
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitleWithDescription(getContext().getString(R.string.delivery_list_delete_item),
                getString(R.string.accessibility_delivery_list_delete_item));
        showBackButton();
    }

    public void setLoading(boolean isLoading) {
        rootView.findViewById(R.id.loading).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_delivery_list_delete, container, false);
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance for the list to be present.
        deliveries = getArguments().getParcelableArrayList("delete_delivery_list");
        return rootView;
    }

    @Override
    public void onDeleteConfirmed(int requestCode) {
        switch (requestCode) {
            // Request code 1 comes from the confirm dialog that the delete button opens. The cast
            // requires the host activity to be a NetworkActivity. Without a connection an alert is
            // shown and no request is made.
            case 1:
                if (((NetworkActivity) getActivity()).isNetworkConnected()) {
                    setLoading(true);

                    deleteClient = new DeliveryListRequest(getActivity().getApplicationContext());
                    deleteClient.listener = deleteRequestListener;
                    // Only a page is fetched here. The removal and the send happen in
                    // deleteRequestListener once the page arrives.
                    deleteClient.fetchNextPage();
                } else {
                    showAlertDialogWithTitle(
                        getString(R.string.network_error),
                        getString(R.string.network_error_description)
                    );
                }
                break;
        }
    }

    public PagedListLoader.ListListener deleteRequestListener = new PagedListLoader.ListListener() {
        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();

            // Checked entries are removed in place from the static shared list through the
            // iterator, which avoids a ConcurrentModificationException. The list left over is what
            // gets sent, so 5 entries with 2 checked send 3. The removal happens before the send,
            // whatever the send's result.
            List<Delivery> list = DeliveryDeleteAdapter.sharedDeliveries;
            int sizeBefore = list.size();
            AppUtils.log();

            ListIterator<Delivery> it = list.listIterator();
            while (it.hasNext()) {
                Delivery delivery = it.next();
                if (delivery.checked) {
                    it.remove();
                }
            }

            int sizeAfter = list.size();
            AppUtils.log();

            deleteClient.sendDeliveryList(list, deleteCallback);
        }

        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            // setLoading runs before the activity check, so the loading view is hidden even when
            // no dialog can be shown.
            setLoading(false);
            if (getActivity() == null)
                return;
            showAlertDialog(getString(R.string.delete_error));
        }

        @Override
        public void onFailure(PagedListLoader<?> apiClient) {
            AppUtils.log();
            setLoading(false);
            if (getActivity() == null)
                return;
            showAlertDialog(getString(R.string.delete_error));
        }
    };

    /**
     * Handles the result of sendDeliveryList. Each branch hides loading first and returns early
     * without an activity, because getString and the fragment manager need an attached fragment.
     */
    public ResponseCallback deleteCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject json) {
            AppUtils.log();
            setLoading(false);

            if (getActivity() == null)
                return;

            // Request code 2 ties this completion dialog to onEditCompleteDismissed.
            FavoriteEditCompleteDialogFragment.create(DeliveryListDeleteFragment.this, 2,
                    getString(R.string.delivery_delete_complete))
                .show(getFragmentManager(), "FavoriteEditCompleteDialogFragment");
        }

        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            setLoading(false);
            if (getActivity() == null)
                return;

            showAlertDialogWithTitle(getString(R.string.delete_error),
                    getString(R.string.delete_error_description));
        }

        @Override
        public void onErrorCode(int errorCode) {
            AppUtils.log();
            setLoading(false);
            if (getActivity() == null)
                return;

            showAlertDialogWithTitle(getString(R.string.delete_error),
                    getString(R.string.delete_error_description));
        }
    };

    @Override
    public void onEditCompleteDismissed(int requestCode) {
        // Code 2 is the completion dialog from deleteCallback. RESULT_OK goes back to whoever
        // started the activity, and back navigation then leaves this screen.
        switch (requestCode) {
            case 2:
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().onBackPressed();
                }
                break;
        }
    }
}
