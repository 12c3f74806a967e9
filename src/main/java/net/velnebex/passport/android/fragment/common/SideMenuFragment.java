/*
 * Side-menu drawer fragment: it inflates the menu, wires each entry to open a screen inside
 * ModalActivity or a web page, and closes the drawer shortly after each launch. onResume adds this
 * fragment to the application's static reset and refresh listener lists and redraws the coupon
 * badge and account header. onPause removes it from those lists. The account header is filled from
 * AccountApi and the badge from GiftListRequest, both re-queried on every update rather than
 * cached between calls.
 */
package net.velnebex.passport.android.fragment.common;

import app.util.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import app.api.request.AccountApi;
import app.api.request.GiftListRequest;
import app.cache.FileCache;
import app.cache.ImageLoader;
import app.model.Account;
import app.model.Gift;
import app.ui.listener.ImageBitmapCallback;
import app.ui.listener.SideMenuClassClickListener;
import app.ui.listener.SideMenuClassIndexClickListener;
import app.ui.listener.SideMenuTitleClickListener;
import widget.ui.DebounceClickListener;

import java.util.List;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.fragment.other.CouponFragment;
import net.velnebex.passport.android.fragment.other.RestoreIDFragment;
import net.velnebex.passport.android.fragment.other.SignUpSettingsFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.hamburger.AppSettingsFragment;
import net.velnebex.passport.android.view.fragment.hamburger.MyPageFragment;
import net.velnebex.passport.android.view.fragment.hamburger.SupportFragment;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

/**
 * As a ResetListener it redraws the coupon badge, and as a RefreshListener it reloads the account
 * header.
 */
public class SideMenuFragment extends Fragment implements MujiApplication.ResetListener, MujiApplication.RefreshListener {

    /**
     * Account fetched by the latest updateUserInfo call, or null when AccountApi returned none.
     */
    public Account userInfo;
    /**
     * Assigned in onCreateView and handed to ImageBitmapCallback while the user icon loads.
     */
    public ProgressBar userImageProgress;

    /**
     * super.onClick runs first so DebounceClickListener's own handling precedes the launch; the
     * shop search screen is opened for a result under request code 110.
     */
    public View.OnClickListener shopSearchClickListener = new DebounceClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            Intent intent = new Intent(getActivity(), ModalActivity.class);
            intent.putExtra("fragmentClass", ShopSearchFragment.class);
            startActivityForResult(intent, 110);
            closeDrawerDelayed();
        }
    };

    /**
     * Opens MyPage in ModalActivity, using the request code from
     * MainActivity.ItemClickResult.CLICK.
     */
    public View.OnClickListener myPageClickListener = new DebounceClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            Intent intent = new Intent(getActivity(), ModalActivity.class);
            intent.putExtra("fragmentClass", MyPageFragment.class);
            startActivityForResult(intent, MainActivity.ItemClickResult.CLICK.getResult());
            closeDrawerDelayed();
        }
    };

    /**
     * Static so any holder of a SideMenuFragment reference can open a screen the same way: the
     * fragment Class travels as the Serializable "fragmentClass" extra, and the drawer is closed
     * after the launch.
     */
    public static void startModal(SideMenuFragment fragment, Class<? extends Fragment> clazz) {
        Intent intent = new Intent(fragment.getActivity(), ModalActivity.class);
        intent.putExtra("fragmentClass", clazz);
        fragment.startActivity(intent);
        fragment.closeDrawerDelayed();
    }

    /**
     * Same as startModal, but the result returns to this fragment under the given requestCode.
     */
    public static void startModalForResult(SideMenuFragment fragment, Class<? extends Fragment> clazz, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ModalActivity.class);
        intent.putExtra("fragmentClass", clazz);
        fragment.startActivityForResult(intent, requestCode);
        fragment.closeDrawerDelayed();
    }

    /**
     * Started through the Context rather than the fragment, so no result comes back; the two
     * trailing arguments of createIntent are left null.
     */
    public static void openWebView(SideMenuFragment fragment, String url) {
        Intent intent = WebViewActivity.createIntent(fragment.getContext(),
                                            url,
                                            null,
                                            null);
        fragment.getContext().startActivity(intent);
        fragment.closeDrawerDelayed();
    }

    /**
     * Called from onResume and refresh, after onCreateView has built the view; the lookups below
     * the first null check use getView() directly. The notice mark shows when either unread
     * counter is at least one, e.g. unreadImportantNews 0 and unreadNotice 2 gives VISIBLE, while
     * a null account hides it.
     */
    public final void updateUserInfo() {
        userInfo = new AccountApi(getActivity()).getAccountInfo();

        if (getView() != null) {
            // お知らせがあるかどうか
            ImageView exclamation = (ImageView) getView().findViewById(R.id.information_exclamation);
            if (userInfo != null && (userInfo.unreadImportantNews >= 1 || userInfo.unreadNotice >= 1)) {
                exclamation.setVisibility(View.VISIBLE);
            } else {
                exclamation.setVisibility(View.INVISIBLE);
            }
        }

        TextView userNameView = (TextView) getView().findViewById(R.id.user_name_text_view);
        if (userInfo != null) {
            Context context = getActivity().getApplicationContext();
            // A null or empty nickname falls back to the no_date_string placeholder.
            String displayName = (userInfo.nickName != null && !userInfo.nickName.equals("")) ? userInfo.nickName : context.getString(R.string.no_date_string);

            userNameView.setText(displayName);
            // When the placeholder is shown, screen readers get the accessibility_no_date_string
            // text instead of the placeholder itself.
            userNameView.setContentDescription(getContext().getString(R.string.no_date_string).equals(displayName) ? getString(R.string.accessibility_no_date_string) : displayName);

            if (getView() != null) {
                ImageView userIconView = (ImageView) getView().findViewById(R.id.user_icon_image_view);
                // The default icon path comes from default shared preferences, "" when the key is
                // missing; the bitmap loaded from it becomes the fallback drawable passed to
                // setImage.
                String defaultIconPath = PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getString("defaultUserIconPath", "");
                ImageLoader.setImage(getContext(),
                        userInfo.userIconImage,
                        new BitmapDrawable(getContext().getResources(), ImageLoader.loadBitmap(
                                getContext(),
                                defaultIconPath != null && !defaultIconPath.equals("") ? defaultIconPath : "",
                                -1,
                                FileCache.CacheType.DEFAULT_USER_ICON)),
                        userIconView,
                        null,
                        -1,
                        -1,
                        new ImageBitmapCallback(this, userIconView, userImageProgress),
                        true,
                        userInfo.isUserIconImage());
            }

            // Only when an account exists, the app settings button gets a top margin of
            // margin_top_normal.
            AppCompatButton appSettingsButton = getView().findViewById(R.id.app_settings_button);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) appSettingsButton.getLayoutParams();
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_top_normal), 0, 0);
            appSettingsButton.setLayoutParams(params);
        } else {
            // No account: the default icon is set directly, with no ImageLoader request, and the
            // name shows the placeholder with its accessibility text.
            String defaultIconPath = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("defaultUserIconPath", "");
            ((ImageView)getView().findViewById(R.id.user_icon_image_view)).setImageDrawable(new BitmapDrawable(getContext().getResources(), ImageLoader.loadBitmap(
                    getContext(),
                    defaultIconPath != null && !defaultIconPath.equals("") ? defaultIconPath : "",
                    -1,
                    FileCache.CacheType.DEFAULT_USER_ICON)));
            userNameView.setText(getString(R.string.no_date_string));
            userNameView.setContentDescription(getString(R.string.accessibility_no_date_string));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.side_menu, container, false);

        // ユーザ情報
        view.findViewById(R.id.user_information_area).setOnClickListener(new SideMenuClassClickListener(this, MyPageFragment.class));
        // A View keeps a single click listener, so this replaces the SideMenuClassClickListener
        // set just above, and taps open MyPage through myPageClickListener.
        view.findViewById(R.id.user_information_area).setOnClickListener(myPageClickListener);
        // Kept in a field because updateUserInfo needs it after inflation.
        userImageProgress = (ProgressBar) view.findViewById(R.id.user_image_loading);

        // お知らせ
        view.findViewById(R.id.information_area).setOnClickListener(new SideMenuTitleClickListener(this, AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_notification), true)));

        // 利用可能クーポン
        view.findViewById(R.id.coupon_area).setOnClickListener(new SideMenuClassClickListener(this, CouponFragment.class));

        // 読みもの形式
        view.findViewById(R.id.reading_matter_button).setOnClickListener(new SideMenuTitleClickListener(this, AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_reading_matter), true)));

        // 店舗検索
        view.findViewById(R.id.shop_search_button).setOnClickListener(shopSearchClickListener);

        // 企業サイトへのリンク
        view.findViewById(R.id.link_ryohinkeikaku_button).setOnClickListener(new SideMenuTitleClickListener(this, AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain_non_dev), getContext().getString(R.string.web_url_ryohin_keikaku), false)));

        //　アプリ設定
        view.findViewById(R.id.app_settings_button).setOnClickListener(new SideMenuClassIndexClickListener(this, AppSettingsFragment.class, MainActivity.ItemSetResult.UN_SET.getResult()));

        // アカウントの連携
        view.findViewById(R.id.link_information_button).setOnClickListener(new SideMenuClassClickListener(this, SignUpSettingsFragment.class));

        //　アカウント復元
        view.findViewById(R.id.restore_account_button).setOnClickListener(new SideMenuClassIndexClickListener(this, RestoreIDFragment.class, 310));

        //　サポート
        view.findViewById(R.id.support_button).setOnClickListener(new SideMenuClassClickListener(this, SupportFragment.class));

        // The view is returned before any data is loaded; onResume fills the badge and header
        // afterwards.
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing from the static lists stops application-wide reset and refresh calls from
        // reaching a paused fragment; this pairs with the adds in onResume.
        MujiApplication.resetListeners.remove(this);
        MujiApplication.refreshListeners.remove(this);
    }

    @Override
    public void onResume() {
        // Registration happens before the updates, so a broadcast arriving during resume still
        // reaches this fragment.
        super.onResume();
        MujiApplication.resetListeners.add(this);

        // クーポン利用可能数
        updateCouponBadge();

        MujiApplication.refreshListeners.add(this);
        updateUserInfo();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a Looper
     * thread such as the UI thread. The 100 ms delay lets the launched screen start first.
     */
    public final void closeDrawerDelayed() {
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have detached during the delay, in which case nothing
                        // is done.
                        if (getActivity() == null) {
                            return;
                        }

                        // The cast requires the host activity to be MainActivity; the drawer is
                        // closed only if it exists and is open on the left.
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity.drawerLayout != null && activity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            activity.drawerLayout.closeDrawer(Gravity.LEFT);
                        }
                    }
                },
                100L
        );
    }

    /**
     * Skips all work before the view exists, so calls from reset while the view is absent are
     * ignored.
     */
    public final void updateCouponBadge() {
        if (getView() == null) {
            return;
        }

        ImageView exclamation = (ImageView) getView().findViewById(R.id.coupon_exclamation);
        List<Gift> list = new GiftListRequest(getContext()).getGifts();

        // A null or empty gift list hides the mark; one or more gifts shows it, e.g. size 1 gives
        // VISIBLE.
        if (list != null && list.size() >= 1) {
            exclamation.setVisibility(View.VISIBLE);
        } else {
            exclamation.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refresh() {
        updateUserInfo();
    }

    @Override
    public void reset() {
        updateCouponBadge();
    }
}
