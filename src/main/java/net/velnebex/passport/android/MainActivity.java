/*
 * Runs the main screen: a bottom navigation bar over four tab fragments driven by a NavController,
 * a side-menu drawer, action-bar menu, back and close buttons, a voice-input button and an
 * important-news balloon. Tab switches are posted 100 ms later and pick the navigation action from
 * the static currentTab being left, then update currentTab. At creation a background thread sets
 * up Cognito credentials and fetches account info, which chains through infoCallback,
 * notificationCallback, loadPushSettings and pushCallback into syncPushSettings, which builds the
 * Pinpoint endpoint profile. Lifecycle methods start and stop a service and the Pinpoint and Adobe
 * sessions and run version checks; onActivityResult and onNewIntent route result codes and
 * deep-link extras to tabs, screens or account refreshes.
 */
package net.velnebex.passport.android;

import app.util.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.adobe.marketing.mobile.MobileCore;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.SessionClient;
import com.amazonaws.regions.Regions;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import app.base.common.core.AddFavoriteCallback;
import app.base.common.core.AwsInitCallback;
import app.base.common.core.BackButtonListener;
import app.base.common.core.CloseButtonListener;
import app.base.common.core.DrawerListener;
import app.base.common.core.FirebaseTokenListener;
import app.base.common.core.MenuButtonListener;
import app.base.common.core.MenuListener;
import app.core.lib.common.NetworkActivity;
import app.base.common.core.NewsClickListener;
import app.base.common.core.UserInfoCallback;
import app.base.common.core.VersionCheckListener;
import app.api.request.AccountApi;
import app.api.request.FavoriteStoreListRequest;
import app.api.request.GiftListRequest;
import app.api.request.PagedListLoader;
import app.api.request.ResponseCallback;
import app.api.request.VersionCheckRequest;
import app.push.PushStatusRequest;
import app.cache.FileCache;
import app.model.Account;
import app.model.Gift;
import app.notification.NotificationSettings;
import app.prefs.PrefsHelper;
import app.util.BuildFlavor;
import app.util.ResourceHelper;
import app.pinpoint.EndpointProfileBuilder;
import app.pinpoint.PinpointContextProvider;
import app.text.link.WebViewUtils;
import app.core.base.shared.ui.fragment.FragmentHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.VersionUpDialogFragment;
import net.velnebex.passport.android.fragment.common.SideMenuFragment;
import net.velnebex.passport.android.fragment.common.WebFragment;
import net.velnebex.passport.android.model.GeneralItem;
import net.velnebex.passport.android.model.GeneralList;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.service.PassportMainService;
import net.velnebex.passport.android.view.activity.MaintenanceActivity;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.fragment.hamburger.AccountDeleteFragment;
import net.velnebex.passport.android.view.fragment.hamburger.UserSettingsFragment;
import net.velnebex.passport.android.view.fragment.membershipcard.MembershipCardFragment;
import net.velnebex.passport.android.view.helper.CustomNavHostFragment;
import net.velnebex.passport.android.view.viewutil.VoiceUIView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * メイン画面
 */
public class MainActivity extends NetworkActivity
        implements VersionUpDialogFragment.VersionUpListener,
        AlertDialogFragment.ResultListener {

    /**
     * Request codes exposed to other classes. The values 210 and 410 equal the codes that
     * onActivityResult compares against resultCode, not requestCode, to refresh the card or reset
     * push settings. Because they are public static and not final, any class can reassign them.
     */
    public static int REQUEST_CODE_MENU = 110;
    public static int REQUEST_CODE_CARD_REFRESH = 210;
    public static int REQUEST_CODE_SETTINGS = 310;
    public static int REQUEST_CODE_PUSH_RESET = 410;

    /**
     * Tabs of the bottom bar. The index is the case value that every tab-switch switch uses to
     * choose an action. It is also the position passed to bottomNavigation.getMenu().getItem(), so
     * it must follow the menu order: MY_SHOP 0, SHOPPING 1, FAVORITE 2, MEMBERSHIP_CARD 3.
     */
    public enum MainTab {
        MY_SHOP("MyShopTabFragment", 0),
        SHOPPING("ShoppingFragment", 1),
        FAVORITE("FavoriteFragment", 2),
        MEMBERSHIP_CARD("MembershipCardFragment", 3);

        public String tag;
        public int index;

        private MainTab(String tag, int index) {
            this.tag = tag;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * The tab shown now. Because the field is static, every instance shares it and it outlives a
     * recreated activity in the same process. It is null until a tab is first assigned. Each tab
     * switch reads it inside a delayed Runnable, so the value used is the one at run time, not at
     * tap time.
     */
    public static MainTab currentTab;

    /**
     * Result codes handled by onActivityResult. CLICK (4) moves to the favorites tab. UN_CLICK (3)
     * matches no branch there, so it leads to nothing beyond the super call.
     */
    public enum ItemClickResult {
        CLICK(4), UN_CLICK(3);

        public int result;

        private ItemClickResult(int result) {
            this.result = result;
        }

        public int getResult() {
            return result;
        }
    }

    /**
     * SET (1) makes onActivityResult re-run updateVoiceUi for the current tab and return before
     * the super call.
     */
    public enum ItemSetResult {
        SET(1), UN_SET(0);

        public int result;

        private ItemSetResult(int result) {
            this.result = result;
        }

        public int getResult() {
            return result;
        }
    }

    /**
     * SET (6) sends onActivityResult to navigateToMembershipCard. UN_SET (5) matches no branch and
     * causes no action.
     */
    public enum CardSetResult {
        SET(6), UN_SET(5);

        public int result;

        private CardSetResult(int result) {
            this.result = result;
        }

        public int getResult() {
            return result;
        }
    }

    /**
     * Banner for important news. Tapping it opens the notification page through NewsClickListener,
     * and its close button hides it through closeBalloonListener.
     */
    public ConstraintLayout importantNewsBalloon;
    public DrawerLayout drawerLayout;
    public NotificationSettings pushSettings;
    /**
     * Set to true only by closeBalloonListener. Nothing in this class sets it back to false.
     */
    public boolean balloonDismissed;
    /**
     * Push opt-in values kept as strings. They come from saved preferences, from the server
     * through pushCallback, or are forced to "0" when that request fails. syncPushSettings passes
     * true to EndpointProfileBuilder exactly when a value equals "0", and it needs both to be
     * non-null.
     */
    public String campaignPushId;
    public String remindPushId;
    public BottomNavigationView bottomNavigation;

    /**
     * All four loaders are created in onCreate. userInfoLoader and notificationListLoader supply
     * the cached data behind the menu-icon badge. accountLoader and campaignListLoader drive the
     * push-settings chain.
     */
    public AccountApi userInfoLoader;
    public GiftListRequest notificationListLoader;
    public AccountApi accountLoader;
    public GiftListRequest campaignListLoader;
    public VersionCheckRequest generalListManager;
    public PushStatusRequest pushSettingsLoader;

    /**
     * infoCallback fills userProfile, and notificationCallback fills campaignList, which is null
     * after a failed gift load. syncPushSettings hands both to EndpointProfileBuilder.
     */
    public Account userProfile;
    public Account accountInfo;
    public List<Gift> campaignList;

    /**
     * Tab index chosen in onCreate from saved state, a push target or the FIRST_BOTTOM_NAVIGATION
     * extra. onSaveInstanceState writes it back under "currentTab".
     */
    public int currentTabIndex;

    /**
     * Deep-link data set by onNewIntent. schemeType 1 means a scheme_shop_code (read together with
     * countryCode), 2 a scheme_jan_code and 4 the scheme_from_muji flag. openShopDetail also
     * passes schemeCode on to WebViewActivity.
     */
    public String schemeCode;
    public int schemeType;
    public String countryCode;
    /**
     * Every outcome of agreementCallback sets this to false.
     */
    public boolean loading;

    /**
     * Created in onCreate and used to start and stop the analytics session and to build the
     * endpoint profile. While it is null, syncPushSettings only logs.
     */
    public PinpointManager pinpointManager;
    /**
     * Feature flags by name. isFlagSet reads them and putFlag adds them. setAllFlags turns on
     * every existing key when onStart sees an activity count of zero.
     */
    public Map<String, Boolean> featureFlags = new HashMap<>();
    public int pendingTab;

    /**
     * Microphone button. It is visible only when the isVoiceUi preference is on and the shopping
     * tab is current.
     */
    public VoiceUIView voiceView;
    /**
     * お知らせのバルーンを閉じる
     */
    public View.OnClickListener closeBalloonListener = new View.OnClickListener() {
        // Hides the balloon and records the dismissal in balloonDismissed.
        @Override
        public void onClick(View v) {
            importantNewsBalloon.setVisibility(View.GONE);
            balloonDismissed = true;
        }
    };

    /**
     * Taken from the nav host fragment in onCreate. It stays null if findFragmentById returns
     * nothing, and every tab switch and up navigation depends on it.
     */
    public NavController navController;

    /** ボトムナビゲーションのリスナー */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                // Every branch follows one pattern. Tapping the tab already shown returns true
                // without navigating. Otherwise a Runnable posted 100 ms later picks the action
                // that leads from the tab being left to the tapped tab, then updates currentTab
                // and the voice button. Returning true lets the bar mark the tapped item as
                // selected; an item id that matches no tab returns false.
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Until TopFragment has picked the first tab there is no tab to leave, so a tap
                    // is ignored.
                    if (currentTab == null) {
                        return false;
                    }
                    if (item.getItemId() == R.id.my_shop_fragment) {
                        if (!MainTab.MY_SHOP.equals(currentTab)) {
                            AppUtils.log();
                            // Example: with SHOPPING current (index 1), tapping My Shop runs
                            // action_shopping_fragment_to_my_shop_fragment after 100 ms and then
                            // sets currentTab to MY_SHOP. Index 0 needs no action because that tab
                            // is the target itself.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The switch must read currentTab before it is reassigned
                                    // below, because the action depends on the tab being left.
                                    switch (currentTab.getIndex()) {
                                        case 1:
                                            navController.navigate(R.id
                                                            .action_shopping_fragment_to_my_shop_fragment,
                                                    null, null);
                                            break;
                                        case 2:
                                            navController.navigate(R.id
                                                            .action_favorite_fragment_to_my_shop_fragment,
                                                    null, null);
                                            break;
                                        case 3:
                                            navController.navigate(R.id
                                                            .action_membership_card_fragment_to_my_shop_fragment,
                                                    null, null);
                                            break;
                                        case 0:
                                        default:
                                            break;
                                    }
                                    currentTab = MainTab.MY_SHOP;
                                    updateVoiceUi(currentTab);
                                }
                            }, 100);
                        }

                        return true;
                    }

                    if (item.getItemId() == R.id.shopping_fragment) {
                        if (!MainTab.SHOPPING.equals(currentTab)) {
                            AppUtils.log();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switch (currentTab.getIndex()) {
                                        case 0:
                                            navController.navigate(R.id
                                                            .action_my_shop_fragment_to_shopping_fragment,
                                                    null, null);
                                            break;
                                        case 2:
                                            navController.navigate(R.id
                                                            .action_favorite_fragment_to_shopping_fragment,
                                                    null, null);
                                            break;
                                        case 3:
                                            navController.navigate(R.id
                                                            .action_membership_card_fragment_to_shopping_fragment,
                                                    null, null);
                                            break;
                                    }
                                    currentTab = MainTab.SHOPPING;
                                    updateVoiceUi(currentTab);
                                }
                            }, 100);
                        }
                        return true;
                    }

                    if (item.getItemId() == R.id.favorite_fragment) {
                        if (!MainTab.FAVORITE.equals(currentTab)) {
                            AppUtils.log();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switch (currentTab.getIndex()) {
                                        case 1:
                                            navController.navigate(R.id
                                                            .action_shopping_fragment_to_favorite_fragment,
                                                    null, null);
                                            break;
                                        case 0:
                                            navController.navigate(R.id
                                                            .action_my_shop_fragment_to_favorite_fragment,
                                                    null, null);
                                            break;
                                        //かざすカード
                                        case 3:
                                            // Before leaving the card tab for favorites, the
                                            // visible MembershipCardFragment is flagged as
                                            // leaving. It is found as the primary navigation
                                            // fragment of the first fragment in the support
                                            // fragment manager, so the nav host must come first
                                            // there. Any other fragment type in that place would
                                            // fail the cast.
                                            MembershipCardFragment membershipCardFragment =
                                                    (MembershipCardFragment) getSupportFragmentManager()
                                                            .getFragments().get(0)
                                                            .getChildFragmentManager().getPrimaryNavigationFragment();
                                            membershipCardFragment.setLeaving(true);
                                            navController.navigate(R.id
                                                            .action_membership_card_fragment_to_favorite_fragment,
                                                    null, null);
                                            break;
                                        case 2:
                                        default:
                                            break;
                                    }
                                    currentTab = MainTab.FAVORITE;
                                    updateVoiceUi(currentTab);
                                }
                            }, 100);
                        }
                        return true;
                    }

                    if (item.getItemId() == R.id.membership_card_fragment) {
                        if (!MainTab.MEMBERSHIP_CARD.equals(currentTab)) {
                            AppUtils.log();
                            // Each of the other three tabs has a direct action to the card tab.
                            // setLeaving(true) is called only when leaving the card tab for
                            // favorites, never when leaving it for another tab.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switch (currentTab.getIndex()) {
                                        case 1:
                                            navController.navigate(R.id
                                                            .action_shopping_fragment_to_membership_card_fragment,
                                                    null, null);
                                            break;
                                        case 0:
                                            navController.navigate(R.id
                                                            .action_my_shop_fragment_to_membership_card_fragment,
                                                    null, null);
                                            break;
                                        case 2:
                                            navController.navigate(R.id
                                                            .action_favorite_fragment_to_membership_card_fragment,
                                                    null, null);
                                        default:
                                            break;
                                    }
                                    currentTab = MainTab.MEMBERSHIP_CARD;
                                    updateVoiceUi(currentTab);
                                }
                            }, 100);
                        }
                        return true;
                    }
                    return false;
                }
            };

    /**
     * ショップ詳細画面を開く
     */
    public static void openShopDetail(MainActivity activity, String url) {
        // Builds the shop-detail intent from the application context, the activity's current
        // schemeCode, the flag true and url, then starts it from the given activity.
        activity.startActivity(WebViewActivity.createShopDetailIntent(activity.getApplicationContext(),
                activity.schemeCode, true, url));
    }

    /**
     * push通知の設定を読み込む。保存済みの設定があればそれを使う
     */
    public static void loadPushSettings(MainActivity activity) {
        // The saved values are used only when both remindPush and campaignPush are non-empty.
        // Otherwise the status is requested from the server and pushCallback stores the answer.
        // Example: remindPush "1" with campaignPush "" goes to the server, while both "1" sets the
        // ID fields from preferences and calls syncPushSettings at once.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String remind = pref.getString("remindPush", "");
        // The conditional maps null or "" to "", so the test only asks whether a value was saved
        // at all.
        if (!(remind == null || remind.equals("") ? "" : remind).isEmpty()) {
            String campaign = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                    .getString("campaignPush", "");
            if (!(campaign == null || campaign.equals("") ? "" : campaign).isEmpty()) {
                String savedRemind = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("remindPush", "");
                activity.remindPushId = savedRemind == null || savedRemind.equals("") ? "" : savedRemind;
                String savedCampaign = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                        .getString("campaignPush", "");
                activity.campaignPushId = savedCampaign != null && !savedCampaign.equals("") ? savedCampaign : "";
                activity.syncPushSettings();
                return;
            }
        }
        // Replaces any earlier loader. pushCallback calls updatePushStatus on this same field, so
        // it must be assigned before the request is made.
        activity.pushSettingsLoader = new PushStatusRequest(activity.getApplicationContext());
        activity.pushSettingsLoader.requestPushStatus(activity.pushCallback);
    }

    /**
     * Static wrapper that the anonymous gift listener in onCreate uses to redraw the menu icon.
     */
    public static void refreshActionBarIcon(MainActivity activity) {
        activity.updateActionBarIcon();
    }

    /**
     * 音声入力ボタンの表示を切り替える
     */
    public final void updateVoiceUi(MainTab currentFragment) {
        // The button is shown, and its tips balloon opened, only when the isVoiceUi preference is
        // true and the given tab is SHOPPING. Any other tab, including null, hides the button.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        boolean isVoiceUi = prefs.getBoolean("isVoiceUi", false);

        if (isVoiceUi && MainTab.SHOPPING.equals(currentFragment)) {
            //ショッピングタブに行く場合「音声入力」の FAB を表示
            voiceView.setVisibility(View.VISIBLE);
            // The shopping fragment is the current child of the nav host. It is passed to
            // showTipsBalloon, and onPause dismisses the balloon that results.
            Fragment navhostFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_fragment);
            Fragment shoppingFragment = ((NavHostFragment)
                    navhostFragment).getChildFragmentManager()
                    .findFragmentById(R.id.nav_host_fragment);
            voiceView.showTipsBalloon(shoppingFragment);
        } else {
            voiceView.setVisibility(View.GONE);
        }
    }

    /**
     * ActionBarメッセージを表すアイコンを更新する。push通知がある場合は変更する。
     */
    public final void updateActionBarIcon() {
        // The badge icon is used when the cached account has unread notices or unread important
        // news above zero, or when the cached gift list is non-empty. The final if/else sets the
        // icon and its matching accessibility text. Only the loaders' cached data is read, so both
        // loaders must already exist from onCreate. Example: unreadNotice 0 and
        // unreadImportantNews 2 give the badge icon and accessibility_actionbar_btn_menu_notice.
        ImageButton menuButton = findViewById(R.id.actionbar_left_button);
        boolean hasPush = false;
        Account account = userInfoLoader.getAccountInfo();
        List<Gift> news = notificationListLoader.getGifts();
        if (account != null &&
                (account.unreadNotice > 0
                        || account.unreadImportantNews > 0)) {
            hasPush = true;
            /**
             * ハンバーガーメニューアイコンを設定
             */
            menuButton.setImageResource(R.drawable.selector_navi_btn_menu_ex);
        }

        if (news != null && news.size() > 0) {
            hasPush = true;
            /**
             * ハンバーガーメニューアイコンを設定
             */
            menuButton.setImageResource(R.drawable.selector_navi_btn_menu_ex);
        }

        int resId = R.string.accessibility_actionbar_btn_menu;
        if (hasPush) {
            menuButton.setImageResource(R.drawable.selector_navi_btn_menu_ex);
            resId = R.string.accessibility_actionbar_btn_menu_notice;
        } else {
            menuButton.setImageResource(R.drawable.selector_navi_btn_menu);
        }
        String desc = getString(resId);
        menuButton.setContentDescription(desc);
    }

    /**
     * バージョンアップへ誘導するダイアログを表示する。
     */
    public void showVersionUpDialog() {
        // Looking up the tag first stops a second dialog from stacking when onStart's delayed call
        // and onNewIntent both show it. Because the dialog is not cancelable, back and outside
        // taps leave it open.
        FragmentManager fragManager = getSupportFragmentManager();
        Fragment f =
                fragManager.findFragmentByTag("VersionUpDialogFragment");
        if (f == null) {
            VersionUpDialogFragment dialog = new VersionUpDialogFragment();
            dialog.setCancelable(false);// 自動で閉じないようにする
            dialog.show(getSupportFragmentManager(),
                    "VersionUpDialogFragment");
        }
    }

    @Override
    public void onButtonClicked(int requestCode, int resultCode) {
        // Request code 91 opens the product catalog URL, built on the non-dev corporate domain, in
        // whatever app handles ACTION_VIEW. Code 92 opens ModalActivity with
        // UserSettingsFragment's class in the fragmentClass extra. Any other code is ignored.
        if (requestCode == 91) {
            Uri webpage = Uri.parse(AppUtils.buildUrl(getApplicationContext()
                    .getString(R.string.url_corporate_domain_non_dev),
                    getApplicationContext()
                            .getString(R.string.product_catalog_url), false));
            Intent installIntent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(installIntent);
        } else if (requestCode == 92) {
            Intent intent = new Intent(ResourceHelper.instance.context, ModalActivity.class);
            // A Class object is Serializable, so it can be carried as an intent extra.
            intent.putExtra("fragmentClass", UserSettingsFragment.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes, not request codes, choose the action, and a cancelled result only logs.
        // Example: 410 clears the saved push settings and refetches account info, 6
        // (CardSetResult.SET) moves to the card tab, and 903 ends this screen and opens
        // IntroductionActivity. The ItemSetResult and CLICK branches return before the super call.
        AppUtils.log();
        if (resultCode == RESULT_CANCELED) {
            AppUtils.log();
        } else {
            if (resultCode == ItemSetResult.SET.getResult()) {
                AppUtils.log();
                updateVoiceUi(currentTab);
                return;
            }
            if (resultCode == ItemSetResult.UN_SET.getResult()) {
                AppUtils.log();
                return;
            }
            if (resultCode == ItemClickResult.CLICK.getResult()) {
                AppUtils.log();
                if (!MainTab.FAVORITE.equals(currentTab)) {
                    AppUtils.log();
                    // Same delayed pattern as the tab bar. Because no tap on the bar started this
                    // switch, the bar's checked item is set by hand afterwards. The voice button
                    // is not refreshed on this path.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (currentTab.getIndex()) {
                                case 0:
                                    navController.navigate(R.id
                                                    .action_my_shop_fragment_to_favorite_fragment,
                                            new Bundle(), null);
                                    break;
                                case 1:
                                    navController.navigate(R.id
                                                    .action_shopping_fragment_to_favorite_fragment,
                                            new Bundle(), null);
                                    break;
                                case 2:
                                    navController.navigate(R.id
                                                    .action_search_fragment_to_favorite_fragment,
                                            new Bundle(), null);
                                    break;
                                //かざすカード
                                case 3:
                                    MembershipCardFragment membershipCardFragment =
                                            (MembershipCardFragment) getSupportFragmentManager().getFragments().get(0)
                                                    .getChildFragmentManager().getPrimaryNavigationFragment();
                                    membershipCardFragment.setLeaving(true);
                                    navController.navigate(R.id
                                                    .action_membership_card_fragment_to_favorite_fragment,
                                            new Bundle(), null);
                                    break;
                                default:
                                    break;
                            }
                            currentTab = MainTab.FAVORITE;
                            bottomNavigation.getMenu().getItem(MainTab.FAVORITE
                                    .getIndex()).setChecked(true);
                        }
                    }, 100);
                }
                return;
            }
            if (resultCode == 210) {
                AppUtils.log();
                // The card is refreshed only when it is the visible child of the nav host. On any
                // other tab this result has no effect.
                Fragment navhostFragment = getSupportFragmentManager()
                        .findFragmentById(R.id.nav_host_fragment);
                Fragment f =
                        ((NavHostFragment) navhostFragment).getChildFragmentManager()
                                .findFragmentById(R.id.nav_host_fragment);
                if (f instanceof MembershipCardFragment) {
                    AppUtils.log();
                    MembershipCardFragment fragment = (MembershipCardFragment) f;
                    fragment.refresh();
                }
            } else if (resultCode == 410) {
                AppUtils.log();
                // Removing both saved values makes the next loadPushSettings call ask the server
                // again. fetchAccountInfo with infoCallback restarts the chain that reaches
                // loadPushSettings, and the card tab is then shown.
                SharedPreferences pref =
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("remindPush");
                editor.commit();
                SharedPreferences.Editor editor2 =
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor2.remove("campaignPush");
                editor2.commit();
                accountLoader.fetchAccountInfo(this.infoCallback, false);
                this.navigateToMembershipCard();
            } else if (resultCode != CardSetResult.SET.getResult()) {
                int deletedResultCode = AccountDeleteFragment.deletedResultCode;
                if (resultCode == 903) {
                    // アカウント削除が成功した場合
                    AppUtils.log();
                    // Calling finish() first does not stop the startActivity that follows.
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                    // IntroductionActivity in the task instead of stacking another one on top.
                    finish();
                    Intent intent =
                            new Intent(getApplicationContext(), IntroductionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                AppUtils.log();
                this.navigateToMembershipCard();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handle actions when the user presses Back button.
     */
    @Override
    public void onBackPressed() {
        // ランドスケープでは何もしない
        int orientation = this.getResources().getConfiguration().orientation;
        // Landscape ignores the key completely, so the back key neither closes the drawer nor
        // leaves the screen there.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        // Back押下でドロワーが開いてたらまず最初に閉じる
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        boolean leftDrawer = drawer.isDrawerOpen(GravityCompat.START);
        if (leftDrawer) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        /* 親Fragment内のChildFragmentのイベントforwarding */
        FragmentManager navhostFragmentParent =
                getSupportFragmentManager();
        Fragment navHostFragment = navhostFragmentParent.findFragmentById(R.id.nav_host_fragment);
        FragmentManager fragmentManager =
                ((NavHostFragment) navHostFragment).getChildFragmentManager();
        Fragment navHostFragmentChild = fragmentManager
                .findFragmentById(R.id.nav_host_fragment);
        // The visible child fragment gets the first chance to handle the key. If it reports the
        // key as handled, nothing more happens.
        if (navHostFragmentChild instanceof FragmentHost) {
            FragmentHost host = (FragmentHost) navHostFragmentChild;
            if (host.onBackPressed()) {
                return;
            }
        }
        AppUtils.log();
        //端末のバックキーを押すと、現在のFragmentをPopしない。Activityをfinishにするだけ。
        finish();
    }

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState Contains the last known instance data for this activity.
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: start the service, choose the tab index, set up the layout
        // and navigation, the drawer and the buttons, create the loaders, set up the news balloon,
        // start the background account fetch, then set up AWS, Pinpoint and Firebase and start the
        // session. The session start needs pinpointManager, which is assigned just before it.
        super.onCreate(savedInstanceState);

        //Service開始
        Intent intent = new Intent(this.getApplication(), PassportMainService.class);
        startService(intent);

        if (savedInstanceState != null) {
            // Restores the index saved by onSaveInstanceState, or defaults to the card tab on a
            // fresh start. The intent checks below replace this value unless a push target maps to
            // no tab.
            currentTabIndex = savedInstanceState.getInt("currentTab");
        } else {
            currentTabIndex = MainTab.MEMBERSHIP_CARD.getIndex();
        }

        setContentView(R.layout.activity_main);

        NavHostFragment host1 =
                (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        if (host1 != null) {
            // Must be set before Navigation.setViewNavController below and before any tab switch
            // runs.
            navController = host1.getNavController();
        }

        DrawerLayout layout = findViewById(R.id.drawer_layout);
        drawerLayout = layout;
        DrawerListener drawerListener = new DrawerListener(this);
        layout.addDrawerListener(drawerListener);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        // Attaches navController to the bar's view, so Navigation.findNavController can find it
        // from that view.
        Navigation.setViewNavController(bottomNavigation, navController);

        // When a version update is required, push targets and "FIRST_BOTTOM_NAVIGATION" are ignored and the card
        // tab is used.
        Bundle arg = new Bundle();
        //push通知の到達ページを確定し、遷移する
        if (!((MujiApplication) getApplication()).versionUpRequired) {
            if (getIntent().hasExtra("target")) {
                String target = getIntent().getStringExtra("target");
                AppUtils.log("[MainActivity]MainActivity. Transition ID:" + target);
                arg.putString("target", target);
                // Example: target "4-10" splits into push "4" and selects SHOPPING (index 1).
                // "2-2" is turned into "6", so it opens the card tab instead of favorites. A first
                // part other than 1, 2, 4, 5 or 6 leaves currentTabIndex unchanged. The whole
                // target is also placed in arg for the side menu.
                String[] param = target.split("-");
                String push = param[0];
                if (target.equals("2-2")) {
                    push = "6";
                }
                if ("1".equals(push)) {
                    currentTabIndex = MainTab.MEMBERSHIP_CARD.getIndex();
                } else if ("2".equals(push)) {
                    currentTabIndex = MainTab.FAVORITE.getIndex();
                } else if ("4".equals(push)) {
                    currentTabIndex = MainTab.SHOPPING.getIndex();
                } else if ("5".equals(push)) {
                    currentTabIndex = MainTab.MY_SHOP.getIndex();
                } else if ("6".equals(push)) {
                    //かざすカード
                    currentTabIndex = MainTab.MEMBERSHIP_CARD.getIndex();
                }
            } else {
                // Without a push target, the caller's FIRST_BOTTOM_NAVIGATION extra picks the tab,
                // and MY_SHOP (0) is the default.
                currentTabIndex = getIntent().getIntExtra("FIRST_BOTTOM_NAVIGATION",
                        MainTab.MY_SHOP.getIndex());
            }
        } else {
            currentTabIndex = MainTab.MEMBERSHIP_CARD.getIndex();
        }

        //左Drawerを設定する
        SideMenuFragment fragment = new SideMenuFragment();
        // The side menu receives the same arg bundle, so it sees "target" only when the launch
        // intent carried one.
        fragment.setArguments(arg);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.left_drawer, fragment);
        transaction.commit();

        //ボイス入力のボタンを設定する
        MainTab tab = currentTab;
        voiceView = findViewById(R.id.mic_fab);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        boolean isVoiceUi = prefs.getBoolean("isVoiceUi", false);

        if (isVoiceUi && MainTab.SHOPPING.equals(tab)) {
            AppUtils.log();
            //一回アニメ表示
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).edit();
            // Clearing the preference means that later calls to updateVoiceUi hide the button
            // until isVoiceUi is set to true again.
            editor.putBoolean("isVoiceUi", false);
            editor.commit();
            Fragment navHostFragmentfragment =
                    getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            Fragment shoppingFragment = ((NavHostFragment) navHostFragmentfragment).getChildFragmentManager()
                    .findFragmentById(R.id.nav_host_fragment);
            voiceView.showTipsBalloon(shoppingFragment);
        } else {
            // 最初からMicボタンを表示しない
            voiceView.setVisibility(View.GONE);
        }

        //Actionbarのleft button
        ImageButton leftButton = findViewById(R.id.actionbar_left_button);
        leftButton.setImageResource(R.drawable.selector_navi_btn_menu);
        View.OnClickListener menuBtnListener;
        if (((MujiApplication) getApplication()).versionUpRequired) {
            menuBtnListener = new MenuButtonListener(this);
        } else {
            menuBtnListener = new MenuListener(this);
        }
        leftButton.setOnClickListener(menuBtnListener);

        //Back button
        BackButtonListener backListener = new BackButtonListener(this);
        // These listeners are set first. bindBackButton and bindCloseButton replace them when
        // called, because a view keeps only one click listener.
        View backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(backListener);

        //Close button
        CloseButtonListener closeListener = new CloseButtonListener(this);
        View closeButton = findViewById(R.id.actionbar_close_button);
        closeButton.setOnClickListener(closeListener);

        notificationListLoader = new GiftListRequest(this);
        // Whatever the result of the gift load, the listener calls MujiApplication.resetAll() and
        // then redraws the menu icon from the loaders' cached data.
        notificationListLoader.listener = new GiftListRequest.GiftListListener() {
            @Override
            public void onFailedWithErrorCode(int errorCode) {
                MujiApplication.resetAll();
                refreshActionBarIcon(MainActivity.this);
            }

            @Override
            public void onFailed(String errorMessage) {
                MujiApplication.resetAll();
                refreshActionBarIcon(MainActivity.this);
            }

            @Override
            public void onGiftsLoaded(List<Gift> pendingGifts) {
                MujiApplication.resetAll();
                refreshActionBarIcon(MainActivity.this);
            }
        };
        userInfoLoader = new AccountApi(this);

        // campaignListLoader reports to notificationCallback, the step of the push chain that
        // stores campaignList and then loads push settings.
        campaignListLoader = new GiftListRequest(this);
        campaignListLoader.listener = this.notificationCallback;
        accountLoader = new AccountApi(this);

        Drawable dwCancel =
                getDrawable(R.drawable.shape_notify_cancel_bt);
        // The SRC_IN tint colours the drawable's visible pixels white and keeps its shape.
        dwCancel.setTint(ContextCompat.getColor(this, R.color.white));
        dwCancel.setTintMode(PorterDuff.Mode.SRC_IN);

        importantNewsBalloon = findViewById(R.id.important_news_balloon);
        String newsUrl = AppUtils.buildUrl(getApplicationContext()
                        .getString(R.string.url_corporate_domain),
                getApplicationContext()
                        .getString(R.string.web_url_notification), true);
        // The notification URL is built once here and handed to NewsClickListener together with
        // this activity.
        importantNewsBalloon.setOnClickListener(new NewsClickListener(this, newsUrl));

        AppCompatImageView balloonCloseBt =
                importantNewsBalloon.findViewById(R.id.important_news_balloon_close_button);
        balloonCloseBt.setImageDrawable(dwCancel);

        balloonCloseBt.setOnClickListener(closeBalloonListener);

        // Turns on remote WebView debugging for the whole process whenever the flavor string of
        // BuildFlavor.PRODUCTION differs from "production".
        if (!"production".equals(BuildFlavor.PRODUCTION.getFlavor())) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        Thread readJSONThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread. It creates the Cognito caching credentials provider
                // for the configured region and identity pool, then starts the account fetch whose
                // infoCallback begins the push-settings chain.
                Regions regions = Regions.fromName(getString(R.string.pinpoint_regions));
                new CognitoCachingCredentialsProvider(getApplicationContext(),
                        /* アイデンティティプールのID */
                        getApplicationContext().getString(R.string.pinpoint_pool_id), /*
                * Cognito が有効化されているリージョンを選択
                */ regions);
                accountLoader.fetchAccountInfo(infoCallback, false);
            }
        });
        readJSONThread.start();

        Context context = getApplicationContext();
        // Initialises the AWS mobile client with AwsInitCallback, builds the Pinpoint
        // configuration with an app-level opt-out provider, and creates the manager between the
        // trace start and end calls. It then requests the Firebase messaging token, whose result
        // goes to FirebaseTokenListener.
        if (pinpointManager == null) {
            AWSConfiguration config = new AWSConfiguration(context);
            AWSMobileClient.getInstance().initialize(context, config,
                    new AwsInitCallback(this));
            // Amazon Pinpoint用の設定を行います。
            PinpointConfiguration pinpointConfig;
            pinpointConfig = new PinpointConfiguration(context,
                    AWSMobileClient.getInstance(), config);
            pinpointConfig.withAppLevelOptOutProvider(new PinpointContextProvider(getApplicationContext()));
            AppUtils.traceStart(getApplicationContext());
            pinpointManager = new PinpointManager(pinpointConfig);
            AppUtils.traceEnd(getApplicationContext());
            FirebaseMessaging
                    .getInstance().getToken().addOnCompleteListener(new FirebaseTokenListener(this));
        }

        // Starts the Pinpoint session while holding the session client's lock, and onDestroy stops
        // it. pinpointManager must be non-null here, which the block above ensures whenever it
        // started out null.
        SessionClient sc = this.pinpointManager.getSessionClient();
        synchronized (sc) {
            sc.startSession();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the service started in onCreate and ends the Pinpoint session. Both steps rely on
        // onCreate having completed.
        super.onDestroy();
        Intent intent = new Intent(this.getApplication(), PassportMainService.class);
        stopService(intent);
        //セッションを停止
        pinpointManager.getSessionClient().stopSession();
    }

    @Override
    public boolean onNavigateUp() {
        // Up navigation is passed to the NavController, and the result says whether it navigated.
        return navController.navigateUp();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each scheme extra is removed after it is read, so the same intent is not handled twice.
        // When none of the extras is present, schemeType and schemeCode keep their earlier values.
        if (intent != null) {
            if (intent.hasExtra("scheme_shop_code")) {
                schemeType = 1;
                schemeCode = intent.getStringExtra("scheme_shop_code");
                countryCode = intent.getStringExtra("countryCode");
                intent.removeExtra("scheme_shop_code");
                intent.removeExtra("countryCode");
            } else if (intent.hasExtra("scheme_jan_code")) {
                schemeType = 2;
                schemeCode = intent.getStringExtra("scheme_jan_code");
                intent.removeExtra("scheme_jan_code");
            } else if (intent.hasExtra("scheme_from_muji")) {
                schemeType = 4;
                intent.removeExtra("scheme_from_muji");
            }

            final int schemeJdCode = schemeType;
            final String schemeStrCode = schemeCode;
            AppUtils.log();

            /* バージョンアップへ誘導する為のチェック */
            if (((MujiApplication) this.getApplication()).versionUpRequired) {
                showVersionUpDialog();
                return;
            }

            // Types 1 to 3 need a code. An empty code ends the method early, while type 4 needs no
            // code.
            if (1 <= schemeJdCode &&
                    schemeJdCode <= 3 &&
                    TextUtils.isEmpty(schemeStrCode)) {
                return;
            }
            if (schemeJdCode == 1) {
                // Adds the shop to favorites. AddFavoriteCallback receives the code and the loader
                // to handle the response.
                FavoriteStoreListRequest thisAsLoader = new FavoriteStoreListRequest
                        (getApplicationContext());
                thisAsLoader.addFavoriteStore(schemeStrCode,
                        new AddFavoriteCallback(this, schemeStrCode, thisAsLoader));

            } else if (schemeJdCode == 2) {
                Intent productIntent = WebViewActivity
                        .createMultipleChoiceProductIntent(
                                getApplicationContext(),
                                schemeStrCode, null, null);
                startActivity(productIntent);
            } else if (schemeJdCode == 4) {
                // Navigates by destination id rather than by an action, so it works from any tab.
                // currentTab and the bar's checked item are then updated by hand.
                navController.navigate(R.id.my_shop_fragment, null,
                        new NavOptions.Builder().build());
                currentTab = MainTab.MY_SHOP;
                bottomNavigation.getMenu().getItem(MainTab.MY_SHOP
                        .getIndex()).setChecked(true);
            }
        }
    }

    @Override
    public void onResume() {
        // Starts the Adobe lifecycle session that lifecyclePause in onPause pairs with.
        super.onResume();
        MobileCore.setApplication(getApplication());
        MobileCore.lifecycleStart(null);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext
                ());
        // A first launch only clears isFirst. On later launches an upgrade is found by comparing
        // the stored lastVersionCode, where empty counts as 1, with the installed versionCode. On
        // an upgrade, barcodeNo and app_auth_key are written back with the values just read, or ""
        // when none was stored. Example: stored "3" with installed 5 rewrites both; stored "5"
        // with installed 5 changes nothing.
        boolean isFirst = pref.getBoolean("isFirst", true);
        PackageManager pm = getPackageManager();
        // Stays 1 if the package lookup fails, because the exception is caught and ignored.
        int versionCode = 1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (isFirst) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences
                    (getApplicationContext()).edit();
            editor.putBoolean("isFirst", false);
            editor.commit();
        } else {
            pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String lastVersion = pref.getString("lastVersionCode", "");
            if (lastVersion == null || lastVersion.equals("")) {
                lastVersion = "";
            }
            int lastCode = Integer.parseInt((lastVersion.equals("")) ? "1" : lastVersion);
            if (lastCode < versionCode) {
                pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String barcode = pref.getString("barcodeNo", "");
                if (barcode == null || barcode.equals("")) {
                    barcode = "";
                }
                String appkey = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("app_auth_key", "");
                if (appkey == null || appkey.equals("")) {
                    appkey = "";
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences
                        (getApplicationContext()).edit();
                editor.putString("barcodeNo", barcode);
                editor.commit();
                editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit();
                editor.putString("app_auth_key", appkey);
                editor.commit();
            }
        }
        // Stored on every resume, so the next comparison uses this version.
        PrefsHelper.instance.putIntPref(getApplicationContext(), "lastVersionCode",
                versionCode);

        // The icon is drawn from cached data first. The gift fetch that follows redraws it when
        // its listener is called.
        updateActionBarIcon();
        notificationListLoader.fetchGifts(true);
        userInfoLoader.fetchAccountInfo(new UserInfoCallback(this), true);
    }

    @Override
    public void onStart() {
        // activityCount is read before super.onStart(). A count of zero turns on every existing
        // feature flag, then either shows the version-up dialog after 500 ms or requests a version
        // check.
        boolean noActivityStarted =
                ((MujiApplication) getApplication()).activityCount == 0;
        if (noActivityStarted) {
            setAllFlags(true);
            if (((MujiApplication) getApplication()).versionUpRequired) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showVersionUpDialog();
                    }
                }, 500);
            } else {
                // Requests the first page of the version check, and the result goes to
                // VersionCheckListener with this activity.
                new VersionCheckRequest(getApplicationContext(), new VersionCheckListener(this)).fetchNextPage();
            }
        }

        super.onStart();

        try {
            // Updates the security provider through Google Play services. Any exception is logged
            // and ignored, so startup continues either way.
            ProviderInstaller.installIfNeeded(MainActivity.this);
        } catch (Exception e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        // Clears the image cache type on every start.
        FileCache.clearType(this, FileCache.CacheType.IMAGE, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("currentTab", currentTabIndex);
    }

    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    public void onUpdateRequested() {
        // do nothing
    }

    @Override
    public void onLaterRequested() {
        // do nothing
    }

    //エンドポイントを更新・作成
    public final void syncPushSettings() {
        // When LangSettingFlg is true, this call only clears the flag and skips the profile, and
        // the next call builds it. Example: remindPushId "0" and campaignPushId "1" give
        // remindFlag true and campaignFlag false. After a failed status request both IDs are "0",
        // so both flags are true.
        if (pinpointManager != null) {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            if (pref.getBoolean("LangSettingFlg", false)) {
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .edit();
                editor.putBoolean("LangSettingFlg", false);
                editor.commit();
            } else {
                boolean remindFlag, campaignFlag;
                remindFlag = (remindPushId.equals("0"));
                campaignFlag = (campaignPushId.equals("0"));
                new EndpointProfileBuilder().buildEndpointProfile(getApplicationContext(),
                        pinpointManager, userProfile, campaignList, remindFlag,
                        campaignFlag);
            }
        } else {
            getApplicationContext().getString(R.string.network_error);
            AppUtils.log();
        }
    }

    /**
     * currentTab is checked before posting and again inside the Runnable. If a tab change during
     * the 100 ms delay has already reached the card tab, the Runnable does nothing. Each bundle
     * carries the key "target" with a null value. After navigating, currentTab and the bar's
     * checked item are set to the card tab.
     */
    public final void navigateToMembershipCard() {
        if (!MainTab.MEMBERSHIP_CARD.equals(currentTab)) {
            AppUtils.log();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainTab.MEMBERSHIP_CARD.equals(currentTab)) {
                        return;
                    }
                    switch (currentTab.getIndex()) {
                        case 0: {
                            HashMap<String, Object> arguments = new HashMap<>();
                            arguments.put("target", null);
                            Bundle bundle = new Bundle();
                            if (arguments.containsKey("target")) {
                                bundle.putString("target", (String) arguments.get("target"));
                            }
                            navController.navigate(R.id
                                            .action_my_shop_fragment_to_membership_card_fragment,
                                    bundle, null);
                            break;
                        }
                        case 1: {
                            HashMap<String, Object> arguments = new HashMap<>();
                            arguments.put("target", null);
                            Bundle bundle = new Bundle();
                            if (arguments.containsKey("target")) {
                                bundle.putString("target", (String) arguments.get("target"));
                            }
                            navController.navigate(R.id
                                            .action_shopping_fragment_to_membership_card_fragment,
                                    bundle, null);
                            break;
                        }
                        case 2: {
                            HashMap<String, Object> arguments = new HashMap<>();
                            arguments.put("target", null);
                            Bundle bundle = new Bundle();
                            if (arguments.containsKey("target")) {
                                bundle.putString("target", (String) arguments.get("target"));
                            }
                            navController.navigate(R.id
                                            .action_favorite_fragment_to_membership_card_fragment,
                                    bundle, null);
                            break;
                        }
                        case 3: {
                            HashMap<String, Object> arguments = new HashMap<>();
                            arguments.put("target", null);
                            Bundle bundle = new Bundle();
                            if (arguments.containsKey("target")) {
                                bundle.putString("target", (String) arguments.get("target"));
                            }
                            navController.navigate(R.id
                                            .action_favorite_fragment_to_membership_card_fragment,
                                    bundle, null);
                            break;
                        }
                        default:
                            break;
                    }
                    currentTab = MainTab.MEMBERSHIP_CARD;
                    bottomNavigation.getMenu().getItem(MainTab.MEMBERSHIP_CARD
                            .getIndex()).setChecked(true);
                }
            }, 100);
        }
    }

    /**
     * A missing key and a null value both count as false.
     */
    public boolean isFlagSet(String key) {
        Map<String, Boolean> flags = this.featureFlags;
        if (flags != null && flags.containsKey(key)) {
            Boolean value = this.featureFlags.get(key);
            if (value != null) {
                return value.booleanValue();
            }
        }
        return false;
    }

    /**
     * Adds a flag or overwrites one. setAllFlags later affects only keys that were added this way.
     */
    public void putFlag(String key, boolean value) {
        featureFlags.put(key, Boolean.valueOf(value));
    }

    /**
     * Only replaces the values of keys already present and never adds a key. The map's structure
     * therefore does not change during the loop, and an empty map stays empty.
     */
    public void setAllFlags(boolean value) {
        for (Map.Entry<String, Boolean> entry : featureFlags.entrySet()) {
            featureFlags.put(entry.getKey(), value);
        }
    }

    /**
     * Does nothing when the current layout has no mainProgressView.
     */
    public void setProgressVisible(boolean visible) {
        View progressView = findViewById(R.id.mainProgressView);
        if (progressView == null) {
            return;
        }
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * push通知の設定を読み込む
     */
    public ResponseCallback pushCallback = new ResponseCallback() {

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();

            // Parses the response into NotificationSettings and hands it to the loader. Both flags
            // are saved under remindPush and campaignPush so the next loadPushSettings can skip
            // the request. They are then copied to the ID fields and the endpoint is synced.
            MainActivity.this.pushSettings = new NotificationSettings(response);
            MainActivity.this.pushSettingsLoader.updatePushStatus(pushSettings);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).edit();
            editor.putString("remindPush", pushSettings.remindMessageFlag);
            editor.commit();
            editor = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).edit();
            editor.putString("campaignPush",
                    pushSettings.campaignMessageFlag);
            editor.commit();
            MainActivity.this.remindPushId = MainActivity.this.pushSettings.remindMessageFlag;
            MainActivity.this.campaignPushId = MainActivity.this.pushSettings.campaignMessageFlag;

            syncPushSettings();
        }

        @Override
        public void onFailure(String errorMessage) {
            AppUtils.log();
            // On failure or an error code both IDs become "0", which syncPushSettings turns into
            // true flags. Nothing is saved, so the next load asks the server again.
            MainActivity.this.remindPushId = "0";
            MainActivity.this.campaignPushId = "0";
            syncPushSettings();
        }

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();
            MainActivity.this.remindPushId = "0";
            MainActivity.this.campaignPushId = "0";
            syncPushSettings();
        }
    };

    @Override
    public void onPause() {
        // Dismisses the voice tips balloon and clears the reference, so a later pause does not
        // dismiss it a second time.
        MobileCore.lifecyclePause();
        VoiceUIView voice = voiceView;
        if (voice != null) {
            DialogFragment tips = voice.tipsBalloon;
            if (tips != null) {
                tips.dismiss();
                voice.tipsBalloon = null;
            }
        }
        super.onPause();
    }

    /** ユーザー情報を読み込む */
    public ResponseCallback infoCallback = new ResponseCallback() {

        @Override
        public void onSuccess(JSONObject response) {
            // Success parses a new Account. Failure and error codes fall back to the loader's
            // cached account, which may be null. Every outcome then fetches campaign gifts, so the
            // chain goes on whatever the account result.
            MainActivity.this.userProfile = new Account(response);
            MainActivity.this.campaignListLoader.fetchGifts(true);
        }

        @Override
        public void onFailure(String errorMessage) {
            MainActivity.this.userProfile = MainActivity.this.accountLoader.getAccountInfo();
            MainActivity.this.campaignListLoader.fetchGifts(true);
        }

        @Override
        public void onErrorCode(int code) {
            MainActivity.this.userProfile = MainActivity.this.accountLoader.getAccountInfo();
            MainActivity.this.campaignListLoader.fetchGifts(true);
        }
    };

    public GiftListRequest.GiftListListener notificationCallback = new GiftListRequest.GiftListListener() {

        @Override
        public void onGiftsLoaded(List<Gift> pendingGifts) {
            AppUtils.log();
            // Stores the gifts for the endpoint profile, or null on failure, and goes on to load
            // push settings in every case.
            MainActivity.this.campaignList = pendingGifts;
            MainActivity.loadPushSettings(MainActivity.this);
        }

        @Override
        public void onFailed(String errorMessage) {
            AppUtils.log();
            MainActivity.this.campaignList = null;
            MainActivity.loadPushSettings(MainActivity.this);
        }

        @Override
        public void onFailedWithErrorCode(int errorCode) {
            AppUtils.log();
            MainActivity.this.campaignList = null;
            MainActivity.loadPushSettings(MainActivity.this);
        }
    };

    /** メンテナンス／強制的につかわすダイアログのローダー */
    public PagedListLoader.ListListener agreementCallback = new PagedListLoader.ListListener() {

        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            try {
                // The result code is read from "resultCode", else from "result", else it is 0.
                // Example: {"result": 40001} gives 40001 and searches for a maintenance entry; {}
                // gives 0 and goes to the terms-of-use check.
                int code = response.has("resultCode") ? response.getInt("resultCode")
                        : (response.has("result") ? response.getInt
                                ("result") : 0);
                if (code == 40001) {
                    GeneralList list = generalListManager.findConfigList();
                    if (list != null) {
                        List<GeneralItem> items = list.items;
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                // For each config item whose code is "maintenance", the
                                // maintenance screen is started and this activity is finished. A
                                // null or empty list does nothing.
                                if (items.get(i).code.equals("maintenance")) {
                                    startActivity(MaintenanceActivity
                                            .newIntent(getApplication(), items.get(i)));
                                    MainActivity.this.finish();
                                }
                            }
                        }
                    }
                } else if (generalListManager.isTermsOfUseUpdateRequired()) {
                    // Forced agreement: AgreementActivity receives both forcing flags and the
                    // updated terms-of-use list.
                    Intent intent = new Intent(ResourceHelper.instance.context,
                            AgreementActivity.class);
                    intent.putExtra("forcedAgreement", true);
                    intent.putExtra("needsShowForcedAgreementDialog",
                            true);
                    intent.putExtra("generalList", generalListManager
                            .updateTermsOfUse());
                    startActivity(intent);
                }
            } catch (JSONException e) {
                AppUtils.log();
                e.getLocalizedMessage();
            }
            // Runs after both branches and after a JSONException, so loading ends as false
            // whatever the response.
            MainActivity.this.loading = false;
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            MainActivity.this.loading = false;
        }

        @Override
        public void onError(int errorCode) {
            AppUtils.log();
            MainActivity.this.loading = false;
        }
    };

    /**
     * 戻るボタンのリスナーを設定する。
     */
    public void bindBackButton() {
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses a WebView: the focused view if it is one, though a WebFragment among the
                // nav host's children takes precedence. The nav host is taken as the first
                // fragment of the support fragment manager.
                View focused = MainActivity.this.getCurrentFocus();
                WebView webView = focused instanceof WebView ? (WebView) focused : null;
                Fragment navhostFragment =
                        MainActivity.this.getSupportFragmentManager().getFragments().get(0);
                for (Fragment f : navhostFragment.getChildFragmentManager().getFragments()) {
                    if (f instanceof WebFragment) {
                        webView = ((WebFragment) f).webView;
                        break;
                    }
                }
                // With no back URL, the nav controller goes up and pending transactions run at
                // once, so the fragment change applies before the click returns. A non-empty URL
                // leads to nothing else in this listener.
                String pageUrl = WebViewUtils.getBackPageUrl(webView);
                if (TextUtils.isEmpty(pageUrl)) {
                    // 戻り先のURLがない場合は画面を戻る
                    CustomNavHostFragment navHostFragment =
                            (CustomNavHostFragment) MainActivity.this.getSupportFragmentManager()
                            .findFragmentById(R.id.nav_host_fragment);
                    navHostFragment.getNavController().navigateUp();
                    navHostFragment.getChildFragmentManager().executePendingTransactions();
                }
            }
        });
    }

    /**
     * 閉じるボタンのリスナーを設定する。
     */
    public void bindCloseButton() {
        findViewById(R.id.actionbar_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the back button, close always navigates up, with no WebView
                        // check. Pending transactions are run at once for the same reason.
                        CustomNavHostFragment navHostFragment =
                                (CustomNavHostFragment) MainActivity.this.getSupportFragmentManager()
                                .findFragmentById(R.id.nav_host_fragment);
                        navHostFragment.getNavController().navigateUp();
                        navHostFragment.getChildFragmentManager().executePendingTransactions();
                    }
                });
    }
}
