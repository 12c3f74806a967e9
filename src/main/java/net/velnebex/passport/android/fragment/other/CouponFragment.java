/*
 * Lists the user's gifts as coupons in a RecyclerView, fetching them through GiftListRequest once
 * the view exists and again on retry. Every loader outcome ends in populateCoupons. A success
 * passes the loaded gifts, while both failure callbacks pass an empty list, so a failure renders
 * the same as having no coupons. populateCoupons builds the coupons list with leading nbDummy
 * entries and picks CouponAdapter for the empty case or CouponAreaAdapter otherwise. The loader is
 * created in onCreate, and its callback is attached before onViewCreated triggers the first fetch.
 */
package net.velnebex.passport.android.fragment.other;

import app.util.AppUtils;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.GiftListRequest;
import app.coupon.list.CouponAdapter;
import app.coupon.list.CouponItemListener;
import app.coupon.list2.CouponAreaAdapter;
import app.model.Gift;
import app.payment.request.PaymentParams;
import app.util.TrackingHelper;


import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.dialog.NetworkAlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

public class CouponFragment extends MujiBaseFragment implements NetworkAlertDialogFragment.ReloadListener {

    public List<Gift> coupons;

    public View rootView;

    public RecyclerView recyclerView;

    public GiftListRequest couponLoader;
    /**
     * Each outcome calls populateCoupons on this fragment, which uses recyclerView, so
     * onCreateView must have run before the loader answers.
     */
    public GiftListRequest.GiftListListener loaderCallback = new GiftListRequest.GiftListListener() {

        @Override
        public void onGiftsLoaded(List<Gift> gifts) {
            AppUtils.log();
            populateCoupons(CouponFragment.this, gifts);
        }

        @Override
        public void onFailedWithErrorCode(int code) {
            AppUtils.log();
            List<Gift> emptyArray = new ArrayList<Gift>();
            populateCoupons(CouponFragment.this, emptyArray);
        }

        @Override
        public void onFailed(String message) {
            AppUtils.log();
            List<Gift> emptyArray = new ArrayList<Gift>();
            populateCoupons(CouponFragment.this, emptyArray);
        }

    };

    /**
     * Shared by both adapters that populateCoupons can create; it holds this fragment so adapter
     * callbacks can reach it.
     */
    public CouponItemListener listener = new CouponFragmentListener(this);

    /**
     * The listener the coupon adapters call back through when the member barcode is tapped.
     */
    public static class CouponFragmentListener implements CouponItemListener {
        public final CouponFragment fragment;

        public CouponFragmentListener(CouponFragment fragment) {
            this.fragment = fragment;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        couponLoader = new GiftListRequest(getContext());
        couponLoader.listener = loaderCallback;
    }

    @Override
    public void onResume() {
        Context context = getContext();
        TrackingHelper helper = new TrackingHelper(context);
        helper.trackPage(getActivity(), getString(R.string.page_name_coupon), new PaymentParams());
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the brightness raise in reload; both brightness methods come from the base
        // fragment.
        resetBrightnessLater();
    }

    @Override
    public void onRetry(int requestCode, int errorCode, int resultCode, Bundle bundle) {
        // Only request code -100 triggers a refetch; any other code is ignored.
        switch(requestCode) {
            case -100:
                couponLoader.fetchGifts(true);
                break;
        }
    }

    /**
     * Fetches nothing; it only raises screen brightness through the base fragment.
     */
    public static void reload(CouponFragment fragment) {
        fragment.increaseBrightnessTemporarily();
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        setActionBarTitleWithDescription(getString(R.string.coupon_list_title),getString(R.string.accessibility_coupon_list_title));

        showBackButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.coupon_list_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.coupon_recycler);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        couponLoader.fetchGifts(true);
    }

    /**
     * Replaces fragment.coupons with a new list whose first two entries are the same nbDummy
     * object, so real gifts start at index 2. Example: three gifts give five entries and a
     * CouponAreaAdapter. Null or empty gifts give three nbDummy entries and a CouponAdapter.
     */
    public static void populateCoupons(CouponFragment fragment, List gifts) {
        Gift nbDummy = new Gift();
        fragment.coupons = new ArrayList<Gift>();
        fragment.coupons.add(0, nbDummy);
        fragment.coupons.add(1, nbDummy);
        if (gifts != null && gifts.size() > 0) {
            for (Gift g : (List<Gift>) gifts) {
                fragment.coupons.add(g);
            }
        } else {
            // A third nbDummy entry is added only when there are no gifts.
            fragment.coupons.add(2, nbDummy);
        }

        // The layout manager and adapter are recreated on every call, so each load or retry builds
        // a fresh adapter over the new list.
        fragment.recyclerView.setHasFixedSize(true);
        fragment.recyclerView.setNestedScrollingEnabled(true);
        LinearLayoutManager llm = new LinearLayoutManager(fragment.getContext());
        fragment.recyclerView.setLayoutManager(llm);

        if (gifts == null || gifts.size() == 0) {
            fragment.recyclerView.setAdapter(new CouponAdapter(fragment.getContext(), fragment.coupons, fragment.listener));
        } else {
            fragment.recyclerView.setAdapter(new CouponAreaAdapter(fragment.getContext(), fragment.coupons, fragment.listener));
        }
        fragment.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
