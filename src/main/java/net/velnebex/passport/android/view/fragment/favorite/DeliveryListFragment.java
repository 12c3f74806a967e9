/*
 * Shows the user's stored barcode number and image together with a list of deliveries fetched from
 * the server, and opens delete and count-edit screens for those deliveries. onCreateView builds
 * the barcode area synchronously from the default shared preferences. It then starts a
 * DeliveryListRequest whose result arrives in loadListener, which fills the count label and either
 * the RecyclerView or the empty message. The deliveries field is shared between that callback and
 * the two button handlers, which hand the current list to the next fragment when tapped.
 */
package net.velnebex.passport.android.view.fragment.favorite;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import app.api.request.AccountApi;
import app.api.request.DeliveryListRequest;
import app.api.request.PagedListLoader;
import app.delivery.adapter.DeliveryListAdapter;
import app.payment.request.PaymentParams;
import app.ui.decoration.DividerDecoration;
import app.util.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.Delivery;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

public class DeliveryListFragment extends MujiBaseFragment {
    /**
     * Assigned in onCreateView and read by every loader callback, so the callbacks rely on the
     * view having been inflated before the fetch returns.
     */
    public View rootView;
    public DeliveryListRequest deliveryLoader;
    /**
     * Starts as an empty list and is replaced by the loader's item list on success; until then the
     * delete and edit buttons pass this empty list on.
     */
    public List<Delivery> deliveries = new ArrayList<>();
    public Typeface typeface;

    // バーコード画像
    public Bitmap barcodeBitmap;
    public AccountApi barcodeHelper;
    public View barcodeLoadingView = null;
    /**
     * Both failure paths hide the list contents, drop the base padding and show the empty message,
     * so a failed load looks the same as an empty one; only onFailure also raises the network
     * alert.
     */
    public PagedListLoader.ListListener loadListener = new PagedListLoader.ListListener() {

        @Override
        public void onError(int resultCode) {
            AppUtils.log();
            rootView.findViewById(R.id.delivery_list_item_contents).setVisibility(View.GONE);
            rootView.findViewById(R.id.delivery_list_item_base).setPadding(0, 0, 0, 0);
            rootView.findViewById(R.id.delivery_list_empty_message).setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            // The loader's cache key identifies this request to the base fragment's network alert.
            showError(DeliveryListFragment.this, loader.buildCacheKey());

            rootView.findViewById(R.id.delivery_list_item_contents).setVisibility(View.GONE);
            rootView.findViewById(R.id.delivery_list_item_base).setPadding(0, 0, 0, 0);
            rootView.findViewById(R.id.delivery_list_empty_message).setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(JSONObject result) {
            // The current list is emptied and then the field is pointed at whatever getItems
            // returns, so later reads of deliveries, including the button handlers, see the
            // loader's list.
            deliveries.clear();
            deliveries = deliveryLoader.getItems();

            TextView label = (TextView) rootView.findViewById(R.id.delivery_list_delivery_item_label);
            label.setText(getContext().getString(R.string.delivery_list_delivery_item_label, deliveries.size()));
            label.setContentDescription(getContext().getString(R.string.accessibility_delivery_list_delivery_item_label, deliveries.size()));

            // With no items the method returns before the RecyclerView is configured, so no
            // adapter is attached in this case.
            if (deliveries.size() == 0) {
                // 未配送はからの場合
                rootView.findViewById(R.id.delivery_list_item_base).setPadding(0, 0, 0, 0);
                rootView.findViewById(R.id.delivery_list_empty_message).setVisibility(View.VISIBLE);
                return;
            }
            // お気に入り未配送
            rootView.findViewById(R.id.delivery_list_item_contents).setVisibility(View.VISIBLE);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.delivery_list_item_recycler);
            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a
            // full relayout on item changes.
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new DividerDecoration(getResources(), R.drawable.delivery_list_decoration, getResources().getDimensionPixelSize(R.dimen.line_height)));
            // With nested scrolling off, the list does not scroll on its own and moves with its
            // enclosing layout instead.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // A fresh adapter is built on each success around the newly loaded list.
            DeliveryListAdapter adapter = new DeliveryListAdapter(getContext(), deliveries);
            recyclerView.setAdapter(adapter);
            recyclerView.getAdapter().notifyDataSetChanged();

        }
    };

    public View.OnClickListener barcodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBarcodeDetail(DeliveryListFragment.this);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_delivery_list, container, false);
        // The typeface loaded from the app's assets is applied to the barcode number text below.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "MUJI FONT Light.otf");

        // バーコード
        barcodeHelper = new AccountApi(getActivity());

        barcodeHelper.getAccountInfo();
        barcodeLoadingView = rootView.findViewById(R.id.delivery_list_barcode_loading);

        ((ConstraintLayout) rootView.findViewById(R.id.delivery_list_barcode_area)).setOnClickListener(barcodeClickListener);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing preference yields the empty default, which leaves both the number text and the
        // bitmap input empty.
        String barcodeNo = pref.getString("barcodeNo", "");

        String separatedBarcodeNo = "";

        if (barcodeNo != null && !barcodeNo.equals("")) {
            separatedBarcodeNo = barcodeNo;
        }

        // Groups the digits into blocks of four separated by spaces, with no trailing space:
        // 12345678 becomes "1234 5678" and 1234567890 becomes "1234 5678 90".
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < separatedBarcodeNo.length(); i++) {
            sb.append(separatedBarcodeNo.charAt(i));
            if ((i + 1) % 4 == 0 && (i + 1) != separatedBarcodeNo.length()) {
                sb.append(" ");
            }
        }

        TextView barcodeText = (TextView) rootView.findViewById(R.id.delivery_list_barcode_number);
        barcodeText.setTypeface(typeface);
        barcodeText.setText(sb.toString());
        // The description is the accessibility prefix followed by the spaced number passed through
        // AppUtils.separateCharacters.
        barcodeText.setContentDescription(getContext().getString(R.string.accessibility_barcode_no_area)
                + AppUtils.separateCharacters(getContext(), sb.toString()));

        AppCompatImageView imageView = (AppCompatImageView) rootView.findViewById(R.id.delivery_list_barcode_image);

        // The bitmap is built from the unspaced number, so the grouping spaces appear only in the
        // text.
        barcodeBitmap = AppUtils.createBarcodeBitmap(separatedBarcodeNo, getResources().getDimensionPixelSize(R.dimen.barcode_image_width), getResources().getDimensionPixelSize(R.dimen.barcode_image_height));

        // When no bitmap is produced the loading view is shown, and the image view is then given
        // null.
        if (barcodeBitmap == null) {
            barcodeLoadingView.setVisibility(View.VISIBLE);
        }
        imageView.setImageBitmap(barcodeBitmap);

        // 取得
        deliveryLoader = new DeliveryListRequest(getActivity());
        // The listener is assigned before fetchNextPage so the result of this first fetch reaches
        // loadListener.
        deliveryLoader.listener = loadListener;
        deliveryLoader.fetchNextPage();

        TextView deleteButton = (TextView) rootView.findViewById(R.id.delivery_list_delete_item);
        deleteButton.setPaintFlags(deleteButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deliveries is read at tap time, so the list passed is whichever one has been
                // loaded by then.
                replaceContentFragment(DeliveryListDeleteFragment.newInstance(deliveries));
            }
        });

        TextView editCountButton = (TextView) rootView.findViewById(R.id.delivery_list_edit_count);
        editCountButton.setPaintFlags(editCountButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        editCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceContentFragment(DeliveryListUpdateCountFragment.newInstance(deliveries));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        Context context = getContext();
        TrackingHelper helper = new TrackingHelper(context);
        // Records a page view on every resume, before the base onResume runs.
        helper.trackPage(getActivity(), getString(R.string.page_name_delivery_list), new PaymentParams());
        super.onResume();
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitleWithDescription(getContext().getString(R.string.delivery_list_fragment),
                getString(R.string.accessibility_delivery_list_fragment));

        showBackButton();
    }

    /**
     * Static wrapper that forwards the cache key to the given fragment's network alert.
     */
    public static void showError(DeliveryListFragment fragment, String key) {
        fragment.showNetworkAlertIfMissing(key);
    }

    /**
     * Tapping the barcode area only calls increaseBrightnessTemporarily on the fragment.
     */
    public static void showBarcodeDetail(DeliveryListFragment fragment) {
        fragment.increaseBrightnessTemporarily();
    }
}
