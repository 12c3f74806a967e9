/*
 * Fetches the user's gifts and shows them in a RecyclerView, sorted into sections by each gift's
 * usePlace value. The loader is created in onCreate, started in onViewCreated and restarted on
 * retry. Every outcome calls populateGlobalCoupons, and both failures pass an empty list.
 * populateGlobalCoupons fills the coupons list and three per-type lists and sets the background
 * colour. It then chooses CouponSimpleAdapter when there are no gifts, or GlobalCouponAdapter, fed
 * with a list of sections, when there are.
 */
package net.velnebex.passport.android.fragment.other;

import app.util.AppUtils;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.GiftListRequest;
import app.coupon.list.CouponSimpleAdapter;
import app.coupon.list2.GlobalCouponAdapter;
import app.model.Gift;
import app.payment.request.PaymentParams;
import app.util.TrackingHelper;


import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.dialog.NetworkAlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

public class GlobalCouponFragment extends MujiBaseFragment implements NetworkAlertDialogFragment.ReloadListener {

    /**
     * coupons starts with one nbDummy entry followed by every gift. The typed lists hold only
     * gifts whose usePlace is "0", "1" or "2" respectively. All four lists are rebuilt on each
     * populate.
     */
    public List<Gift> coupons;
    public List<Gift> type0Coupons;
    public List<Gift> type1Coupons;
    public List<Gift> type2Coupons;

    public View rootView;
    public RecyclerView recyclerView;
    /**
     * Background behind the list: gray150 when gifts exist and white when none do.
     */
    public ConstraintLayout backgroundArea;

    public GiftListRequest couponLoader;
    /**
     * Each callback uses recyclerView and backgroundArea, which onCreateView must have set before
     * a response arrives.
     */
    public GiftListRequest.GiftListListener loaderCallback = new GiftListRequest.GiftListListener() {

        @Override
        public void onGiftsLoaded(List<Gift> gifts) {
            AppUtils.log();
            populateGlobalCoupons(GlobalCouponFragment.this, gifts);
        }

        @Override
        public void onFailedWithErrorCode(int code) {
            AppUtils.log();
            List<Gift> emptyArray = new ArrayList<Gift>();
            populateGlobalCoupons(GlobalCouponFragment.this, emptyArray);
        }

        @Override
        public void onFailed(String message) {
            AppUtils.log();
            List<Gift> emptyArray = new ArrayList<Gift>();
            populateGlobalCoupons(GlobalCouponFragment.this, emptyArray);
        }

    };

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
    public void onRetry(int requestCode, int errorCode, int resultCode, Bundle bundle) {
        switch(requestCode) {
            // Only request code -100 refetches; other codes are ignored.
            case -100:
                couponLoader.fetchGifts(true);
                break;
        }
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
        backgroundArea = rootView.findViewById(R.id.coupon_back_area);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        couponLoader.fetchGifts(true);
    }

    /**
     * Example: gifts with usePlace "0", "1" and "1" give coupons of size 4 (nbDummy plus three
     * gifts), type0 of size 1, type1 of size 2 and an empty type2, so the adapter receives three
     * sections. Null or empty gifts give coupons holding nbDummy twice and a CouponSimpleAdapter.
     */
    public static void populateGlobalCoupons(GlobalCouponFragment fragment, List gifts) {
        Gift nbDummy = new Gift();
        fragment.coupons = new ArrayList<Gift>();
        fragment.type0Coupons = new ArrayList<Gift>();
        fragment.type1Coupons = new ArrayList<Gift>();
        fragment.type2Coupons = new ArrayList<Gift>();

        fragment.coupons.add(0, nbDummy);
        // クーポンが1件以上ある場合
        if (gifts != null && gifts.size() != 0) {
            fragment.backgroundArea.setBackgroundColor(fragment.getResources().getColor(R.color.gray150));

            // クーポンを利用シーンごとに仕分ける
            for (Gift coupon : (List<Gift>) gifts) {
                // A gift whose usePlace is none of "0", "1" or "2" joins no typed list but is
                // still added to coupons just below.
                switch(coupon.usePlace) {
                    case "0":
                        fragment.type0Coupons.add(coupon);
                        break;
                    case "1":
                        fragment.type1Coupons.add(coupon);
                        break;
                    case "2":
                        fragment.type2Coupons.add(coupon);
                        break;
                }
                fragment.coupons.add(coupon);
            }
        } else {
            // The second nbDummy entry is added only in the empty case.
            fragment.coupons.add(1, nbDummy);
            fragment.backgroundArea.setBackgroundColor(fragment.getResources().getColor(R.color.white));
        }

        fragment.recyclerView.setHasFixedSize(true);
        fragment.recyclerView.setNestedScrollingEnabled(true);
        LinearLayoutManager llm = new LinearLayoutManager(fragment.getContext());
        fragment.recyclerView.setLayoutManager(llm);

        if (gifts == null || gifts.size() == 0) {
            fragment.recyclerView.setAdapter(new CouponSimpleAdapter(fragment.getContext(), fragment.coupons));
        } else {
            // Section order is the full coupons list, then type "0", then type "2", then type "1".
            // Empty typed lists are left out, so section positions shift: with no type "0" gifts,
            // type "2" sits at index 1.
            List<List<Gift>> adapterItems = new ArrayList<>();
            adapterItems.add(fragment.coupons);
            if (!fragment.type0Coupons.isEmpty()) {
                adapterItems.add(fragment.type0Coupons);
            }
            if (!fragment.type2Coupons.isEmpty()) {
                adapterItems.add(fragment.type2Coupons);
            }
            if (!fragment.type1Coupons.isEmpty()) {
                adapterItems.add(fragment.type1Coupons);
            }
            fragment.recyclerView.setAdapter(new GlobalCouponAdapter(fragment.getContext(), adapterItems));
        }
        // The adapter and layout manager are replaced on every call, so a retry rebuilds the whole
        // list.
        fragment.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
