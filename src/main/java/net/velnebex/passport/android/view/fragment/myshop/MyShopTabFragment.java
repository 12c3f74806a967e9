/*
 * Hosts a ViewPager of My Shop tabs. It reopens the tab index stored in default shared preferences
 * under "currentMyShopTab" and writes currentTab back through PrefsHelper on stop. When its
 * arguments carry a "target" of three dash-separated parts, the third part is sent as the newsid
 * of a news detail request whose reply goes to a MyShopTabCallback. It keeps two per-tag flag maps
 * that child tab fragments read and write: pendingRefresh, set for every known tag on pause, and
 * enabledFlags. It joins the MujiApplication state listeners in onCreate, leaves them in
 * onDestroy, and refreshes the cart icon on each state change.
 */
package net.velnebex.passport.android.view.fragment.myshop;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;


import app.api.request.NewsDetailCallback;
import app.api.request.NewsDetailRequest;
import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.payment.request.PaymentParams;
import app.prefs.PrefsHelper;
import app.myshop.favorite.MyShopPagerAdapter;
import app.myshop.detail.MyShopTabCallback;
import app.myshop.detail.MyShopTabFragmentArgs;
import app.util.TrackingHelper;

import java.util.HashMap;
import java.util.Map;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

/**
 * お気に入りフラグメントクラス
 *
 */
public class MyShopTabFragment extends MujiBaseFragment implements MujiApplication.StateListener {

    // コンテンツ表示部分
    public ViewPager viewPager;

    // 最終表示タブ
    public int currentTab;

    /**
     * Per-tag flags meaning "reload when shown again"; isPendingRefresh reads a tag missing from
     * the map as false.
     */
    public Map<String, Boolean> pendingRefresh = new HashMap<>();
    /**
     * Per-tag flags meaning "force a reload"; isEnabled reads a tag missing from the map as true,
     * so a never-seen tab counts as enabled.
     */
    public Map<String, Boolean> enabledFlags = new HashMap<>();
    //ニュースマネージャー
    public NewsDetailRequest newsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ステートリスナ追加
        MujiApplication.stateListeners.add(this);
    }

    @Override
    public void onDestroy() {
        // Removing the listener here balances the add in onCreate, so the application's static
        // list does not keep this fragment after it is destroyed.
        MujiApplication.stateListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {

        final Context context = getContext();
        TrackingHelper helper = new TrackingHelper(context);
        helper.trackPage(getActivity(), getString(R.string.page_name_from_muji_top), new PaymentParams());

        super.onResume();
    }

    @Override
    public void onStop() {
        AppUtils.log();
        // 最終表示タブを保存
        PrefsHelper.instance.putIntPref(getActivity().getApplicationContext(), "currentMyShopTab", currentTab);
        super.onStop();
    }

    /**
     * このメソッドはViewを生成した後に使われるメソッドです。
     * 主にViewに関するセットアップを行います。
     * @param view createView()が生成したView
     * @param savedInstanceState 状態復元用データ
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ページャーをセット
        MyShopPagerAdapter adapter = new MyShopPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(adapter);

        // 最終表示タブを復元
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String prevTab = pref.getString("currentMyShopTab", "");
        // An empty stored string, including the missing-key default, gives tab 0, and "2" gives
        // tab 2. A non-numeric value makes Integer.parseInt throw NumberFormatException.
        int position = prevTab.isEmpty() ? 0 : Integer.parseInt(prevTab.equals("") ? "0" : prevTab);
        // currentTab is set here so that onStop writes back the restored tab.
        currentTab = position;
        viewPager.setCurrentItem(position, false);

        // 遷移先指定で来た時の処理
        if (getArguments() != null) {
            Bundle args = getArguments();
            HashMap<String, String> argMap = new HashMap<>();
            args.setClassLoader(MyShopTabFragmentArgs.class.getClassLoader());
            if (!args.containsKey("target")) {
                // A non-null arguments Bundle without "target" aborts view setup with this
                // exception.
                throw new IllegalArgumentException("Required argument \"target\" is missing and does not have an android:defaultValue");
            }
            argMap.put("target", args.getString("target"));
            String target = argMap.get("target");
            AppUtils.log("[MyShopTabFragment]Push target for fromExampleCo:"+target);
            // 遷移先指定があった時
            if (!(TextUtils.isEmpty(target))) {
                ((MainActivity) getActivity()).setProgressVisible(false);
                // Removing "target" from the arguments means a later onViewCreated with the same
                // arguments skips this navigation.
                getArguments().remove("target");
                AppUtils.log("[MyShopTabFragment]showSchemeNews target:" + target);
                // split drops trailing empty parts, so "a-b-c" yields three parts and goes on.
                // "a-b" and "a-b-" yield two and are cancelled, and "a-b-c-d" yields four and is
                // cancelled too.
                String[] targets = target.split("-");
                if (targets.length != 3) {
                    AppUtils.log("[MyShopTabFragment]showSchemeNews cancel.");
                } else {
                    //ニュース詳細のRequest生成
                    newsManager = new NewsDetailRequest(getContext());
                    // With "x-y-123" the article id is "123", sent below as the "newsid" request
                    // parameter.
                    String articleId = targets[2];
                    MyShopTabCallback callback = new MyShopTabCallback(this);
                    if (!TextUtils.isEmpty(articleId)) {
                        // The endpoint URL is built from the corporate domain string and the news
                        // detail API path held in resources.
                        String url = AppUtils.buildUrl(newsManager.context.getString(R.string.url_corporate_domain),
                                newsManager.context.getString(R.string.api_get_muji_news_detail));
                        NewsDetailCallback detailCallback = new NewsDetailCallback(newsManager, callback);
                        RequestParams params = AuthParams.buildCommonParams(newsManager.context);
                        params.map.put("newsid", articleId);
                        AppUtils.log("[FromMujiNewsDetailManager] params:" + params.toString());
                        // The reply goes to NewsDetailCallback, which forwards to the
                        // MyShopTabCallback built for this fragment.
                        newsManager.execute(url, detailCallback, params, false);
                    }
                }
            }
        }

        // ホーム画面に初めてくる時は会員登録ご利用ガイドのアラート表示
        if (getActivity().getApplication() != null) {
            // The application-wide active flag is cleared before the dialog is shown, so the
            // registration guide appears only once until something sets the flag again.
            if (((MujiApplication) getActivity().getApplication()).active) {
                ((MujiApplication) getActivity().getApplication()).active = false;
                AlertDialogFragment fragment = AlertDialogFragment.create(null,92,null,getString(R.string.register_info_dialog),null,false);
                fragment.display(getParentFragmentManager());
            }
        }


    }



    @Override
    public void initViews() {
        hideActionBarViews();
        showLeftButton();

        setActionBarTitleWithDescription(
                getString(R.string.myshop_title),
                getString(R.string.accessibility_myshop_title)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_shop_tab, container, false);

        // ページャーをセット
        viewPager = (ViewPager) v.findViewById(R.id.my_shop_viewpager);

        return v;
    }

    /**
     * Returns the stored flag, or false when the tag is absent or mapped to null.
     */
    public boolean isPendingRefresh(String tag) {
        if (pendingRefresh.containsKey(tag)) {
            Boolean val = pendingRefresh.get(tag);
            if (val != null) {
                return val;
            }
        }
        return false;
    }

    /**
     * Returns the stored flag, or true when the tag is absent or mapped to null.
     */
    public boolean isEnabled(String tag) {
        if (enabledFlags.containsKey(tag)) {
            Boolean val = enabledFlags.get(tag);
            if (val != null) {
                return val;
            }
        }
        return true;
    }

    public void setPendingRefresh(String tag, boolean flag) {
        pendingRefresh.put(tag, flag);
    }

    public void setAllPendingRefresh(boolean refresh) {
        // Only tags already in the map change. Replacing the values of existing keys during
        // entrySet iteration is not a structural change, so no ConcurrentModificationException is
        // thrown.
        for (Map.Entry<String, Boolean> entry : pendingRefresh.entrySet()) {
            pendingRefresh.put(entry.getKey(), refresh);
        }
    }

    public void setEnabled(String tag, boolean flag) {
        enabledFlags.put(tag, flag);
    }

    public void setAllEnabled(boolean enabled) {
        // As with setAllPendingRefresh, only existing tags change, and tags never passed to
        // setEnabled keep reading as true.
        for (Map.Entry<String, Boolean> entry : enabledFlags.entrySet()) {
            enabledFlags.put(entry.getKey(), enabled);
        }
    }

    @Override
    public void onStateChanged(boolean active) {
        updateCartIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every known child tab is marked to reload when it next resumes, and the activity flags
        // are cleared. A child's onResume then reloads when its activity flag is unset and its
        // pending flag is set.
        setAllPendingRefresh(true);
        ((MainActivity)getActivity()).setAllFlags(false);
    }
}
