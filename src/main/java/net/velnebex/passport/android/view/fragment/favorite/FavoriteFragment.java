/*
 * Hosts the favourite tabs in a ViewPager and keeps the selected tab index in MainActivity's
 * pendingTab while the fragment is stopped. It registers with the application's state listeners in
 * onCreate, unregisters in onDestroy, and refreshes the cart icon on each login state change.
 * tabIndex is read from pendingTab in onViewCreated, then picks both the page shown and whether
 * onResume records a page view, and onStop writes it back.
 */
package net.velnebex.passport.android.view.fragment.favorite;

import app.util.AppUtils;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;


import app.delivery.adapter.FavoriteTabPagerAdapter;
import app.util.TrackingHelper;
import app.payment.request.PaymentParams;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

public class FavoriteFragment extends MujiBaseFragment implements MujiApplication.StateListener {

    public ViewPager viewPager;
    public int tabIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added in onCreate and removed in onDestroy, so the static listener list drops the
        // fragment once it is destroyed.
        MujiApplication.stateListeners.add(this);
    }

    @Override
    public void onResume() {
        // Only tab 0 records the favourite-product page view here.
        if (tabIndex == 0) {
            Context context = getContext();
            TrackingHelper helper = new TrackingHelper(context);
            helper.trackPage(getActivity(), getString(R.string.page_name_favorite_product), new PaymentParams());
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        AppUtils.log();
        ((MainActivity) getActivity()).pendingTab = tabIndex;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        MujiApplication.stateListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.favorite_viewpager);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the child fragment manager because the tab pages are nested inside this fragment.
        FavoriteTabPagerAdapter adapter = new FavoriteTabPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(adapter);

        tabIndex = ((MainActivity)getActivity()).pendingTab;
        // Passing false selects the page without a scroll animation.
        viewPager.setCurrentItem(tabIndex, false);
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        showLeftButton();
        setActionBarTitleWithDescription(getString(R.string.favorite_title),
                getString(R.string.accessibility_favorite_title));
    }

    @Override
    public void onStateChanged(boolean isLogin) {
        updateCartIcon();
    }
}
