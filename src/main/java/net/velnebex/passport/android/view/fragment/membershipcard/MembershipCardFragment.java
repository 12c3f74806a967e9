/*
 * Shows a membership card screen: a barcode and its grouped number built from the stored
 * "barcodeNo" preference, and an OpenGL pie chart that animates mileage toward the account total.
 * It also shows a coupon button once gifts exist and a follow prompt for a nearby shop. Account
 * data is fetched in onResume and arrives in onSuccess, onFailure or onErrorCode, which set
 * userInfo before calling showMembershipCard, since the chart setup reads it. Location work starts
 * in onStart or refresh and, after any permission dialog, reaches onLocationFound. That method
 * issues a nearby-shop request whose result is applied by the static onRequestFinished, which
 * fills shopCode for the follow button. Renderer fields set in showMembershipCard are polled by
 * mileAnimationTask, and stageUpMessage set in onSuccess is shown either at once or later from
 * onVisibilityChanged.
 */
package net.velnebex.passport.android.view.fragment.membershipcard;

import app.util.AppUtils;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;

import app.api.request.AccountApi;
import app.api.request.FavoriteStoreListRequest;
import app.api.request.GiftListRequest;
import app.api.request.GiftListCallback;
import app.api.request.ResponseCallback;
import app.api.request.ShopListRequest;
import app.cache.RequestParams;
import app.ui.listener.BaseFragmentClickListener;
import location.tracker.LocationFinder;
import location.tracker.LocationFoundCallback;
import app.model.Account;
import app.model.Gift;
import app.payment.request.PaymentParams;
import app.prefs.PrefsHelper;
import app.util.TrackingHelper;
import app.webview.PageType;
import app.text.link.WebViewUtils;
import widget.ui.DebounceClickListener;
import widget.ui.PieChartRenderer;
import app.membership.card.MembershipCardCallback;
import app.membership.card.MembershipCardFragmentArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.LocationConfirmDialigFragment;
import net.velnebex.passport.android.dialog.NetworkAlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.fragment.other.CouponFragment;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.InnerPieChartContentView;
import net.velnebex.passport.android.view.activity.WebViewActivity;
import net.velnebex.passport.android.view.helper.CustomNavHostFragment;

import org.json.JSONObject;

/**
 * The fragment is itself the ResponseCallback passed to accountApi.fetchAccountInfo, so its
 * onSuccess, onFailure and onErrorCode handle account info only; the follow button's favorite
 * requests use their own anonymous callbacks.
 */
public class MembershipCardFragment extends MujiBaseFragment implements ResponseCallback, NetworkAlertDialogFragment.ReloadListener,
        MujiApplication.VisibilityListener, AlertDialogFragment.ResultListener, LocationConfirmDialigFragment.LocationConfirmListener, LocationFoundCallback {


    //Location
    public LocationFinder locationFinder;

    //お店
    public List<Shop> shopList = new ArrayList<>();
    /**
     * Code of the shop shown in the message area; it is null until onRequestFinished shows a shop,
     * and the follow button sends this value when adding or deleting a favorite.
     */
    public String shopCode;
    /**
     * First shop of the latest nearby list, assigned even when it is not shown; an empty list
     * leaves the previous value in place.
     */
    public Shop selectedShop;

    /**
     * Replaced by a new request for each non-null location; onRequestFinished reads its items and
     * onDestroy cancels whichever request is held last.
     */
    public ShopListRequest shopListRequest;

    //お気に入り店舗のリクエスト
    public FavoriteStoreListRequest favoriteStoreRequest;

    /**
     * Argument key for a push notification target; onCreateView removes it once handled, so a
     * later view creation with the same arguments does not navigate again.
     */
    public static final String ARGUMENT_PUSH_NOTIFICATION_TARGET = "target";

    /**
     * Request code for the location confirm dialog; only this code makes onPermitLocation or
     * onDenyLocation act, while the system permission request uses 101 instead.
     */
    private static final int REQ_SHOW_LOCATION_ALERT = 100;

    //View
    public Typeface fontLight;
    public TextView shopNameView;
    public ToggleButton followButton;
    public AppCompatButton couponButton;
    /**
     * Shown in place of the barcode image whenever the bitmap cannot be created, and hidden again
     * once it can.
     */
    public View barcodeLoading = null;
    /**
     * Result of AppUtils.createBarcodeBitmap for the current barcode number; null when creation
     * failed.
     */
    public Bitmap barcodeBitmap;

    //付与済みクーポン(Present)のリクエスト
    public GiftListRequest membershipPresenter;

    //目盛り用アニメーション
    public GLSurfaceView pieChartView;
    /**
     * Its progressColor, trackColor, maxValue, target, startTime, acceleration and paused are set
     * in showMembershipCard, and mileAnimationTask reads current and startTime from it on each
     * tick.
     */
    public PieChartRenderer pieChartRenderer;

    /**
     * Kept for lookups in showMembershipCard, mileAnimationTask and onRequestFinished; methods
     * that may run without a view use getView with a null check instead.
     */
    public View rootView;

    /** ユーザー情報 */
    public Account userInfo = null;

    /** API. */
    public AccountApi accountApi;

    //etc
    public ConstraintLayout messageArea;
    /**
     * Pending stage-up text set by onSuccess; it is shown at once when the application is not
     * configured, otherwise by onVisibilityChanged, which clears it after showing.
     */
    public String stageUpMessage;
    /**
     * Posts mileAnimationTask on the thread that created the fragment; it is never replaced, so
     * the null check in the task always passes.
     */
    public Handler handler = new Handler();

    /**
     *  目盛り用アニメーションのフェードイン時間(ミリ秒)
     */
    private static final long mileAreaShowTime = 1000;

    /** 目盛りアニメーションの更新間隔(ミリ秒) */
    private static final int mileInterval = 50;

    /**
     * Request objects are built here, before any view exists, so the gift listener is attached
     * before onViewCreated starts the gift request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //通信系
        favoriteStoreRequest = new FavoriteStoreListRequest(getContext());
        membershipPresenter = new GiftListRequest(getContext());
        // Attaching presenterListener here is what lets a loaded gift list reveal the coupon
        // button.
        membershipPresenter.listener = presenterListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_membership_card, container, false);
        // Light typeface read from the app assets, applied only to the barcode number text.
        fontLight = Typeface.createFromAsset(getActivity().getAssets(), "MUJI FONT Light.otf");

        //店舗についての情報を入れるエリア
        messageArea = (ConstraintLayout) rootView.findViewById(R.id.membership_card_message_area);

        //店舗名
        shopNameView = (TextView) rootView.findViewById(R.id.membership_card_message_shop_name);

        //お店フォロー用ボタン
        followButton = (ToggleButton) rootView.findViewById(R.id.membership_card_message_follow_button);

        // Placeholder that showMembershipCard toggles depending on whether the barcode bitmap was
        // created.
        barcodeLoading = rootView.findViewById(R.id.membership_card_barcode_loading);

        //クーポンボタン
        couponButton = (AppCompatButton) rootView.findViewById(R.id.membership_card_coupon_button);

        // ローディングを表示
        rootView.findViewById(R.id.loading_ring).setVisibility(View.VISIBLE);

        //目盛り用アニメーション
        pieChartView = (GLSurfaceView) rootView.findViewById(R.id.pie_chart_view);
        // The renderer is given the inner chart content view from the same layout; onViewCreated
        // later installs it on pieChartView.
        pieChartRenderer = new PieChartRenderer((InnerPieChartContentView) rootView.findViewById(R.id.inner_pie_chart_contents));

        // On a back key press the GL surface is covered first and the screen brightness reset is
        // scheduled, so the chart does not show through the next screen.
        rootView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            setSurfaceCoverVisible(true);
                            resetBrightnessLater();
                        }
                        // Returning false leaves the back key unconsumed, so normal back
                        // navigation still happens after the cover is shown.
                        return false;
                    }
                }
        );

        // Without focus in touch mode the root view would receive no key events and the back
        // listener above would never run.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // プッシュ通知から開いたのなら、対象の画面に遷移する。
        if( getArguments() != null && getArguments().containsKey(ARGUMENT_PUSH_NOTIFICATION_TARGET) ) {
            Bundle arguments = getArguments();
            arguments.setClassLoader(MembershipCardFragmentArgs.class.getClassLoader());
            if (!arguments.containsKey(ARGUMENT_PUSH_NOTIFICATION_TARGET)) {
                throw new IllegalArgumentException("Required argument \"target\" is missing and does not have an android:defaultValue");
            }
            // A target is read only when the key exists; a null or empty target leaves the
            // argument in place and opens nothing.
            String pushTarget = arguments.getString(ARGUMENT_PUSH_NOTIFICATION_TARGET);
            AppUtils.log("[MembershipCardFragment]Push target for Membership:" + pushTarget);
            if( !TextUtils.isEmpty(pushTarget) ) {
                // 処理済みのtargetはここで取り除く
                getArguments().remove(ARGUMENT_PUSH_NOTIFICATION_TARGET);

                // 対象の画面に進む。
                AppUtils.log("[MembershipCardFragment]pushNotificationShowModal target:" + pushTarget );
                // Targets map as follows: "1-1" notification page, "1-2" coupon modal, "1-3"
                // mileage history, "1-4" shopping point history, "6-1" purchase history, "6-2"
                // order history; any other non-empty value is removed but opens nothing.
                String targetUrl = null;
                if( "1-1".equals(pushTarget) ) {
                    AppUtils.log("[MembershipCardFragment]pushNotificationShowModal go next notification." );
                    targetUrl = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_notification), true);
                    // Web targets start WebViewActivity through the context, so they open over
                    // this fragment instead of replacing it.
                    getContext().startActivity(WebViewActivity.createIntent(getContext(), targetUrl, null, null));
                }  else if( "1-2".equals(pushTarget) ) {
                    AppUtils.log("[MembershipCardFragment]pushNotificationShowModal go next coupon." );
                    // The coupon target reuses the same modal as the coupon button.
                    openModal(CouponFragment.class);
                } else if( "1-3".equals(pushTarget) ) {
                    AppUtils.log("[MembershipCardFragment]pushNotificationShowModal go next mile history." );
                    targetUrl = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_mileage_history), true);
                    getContext().startActivity(WebViewActivity.createIntent(getContext(), targetUrl, null, null));
                } else if( "1-4".equals(pushTarget) ) {
                    AppUtils.log("[MembershipCardFragment]pushNotificationShowModal go next shopping point history." );
                    targetUrl = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_shopping_point_history), true);
                    getContext().startActivity(WebViewActivity.createIntent(getContext(), targetUrl, null, null));
                } else if( "6-1".equals(pushTarget) ) {
                    AppUtils.log("[SideMenuFragment] show purchase history." );
                    targetUrl = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_purchase_history), true);
                    getContext().startActivity(WebViewActivity.createIntent(getContext(), targetUrl, null, null));
                } else if( "6-2".equals(pushTarget) ) {
                    AppUtils.log("[SideMenuFragment] show reservation history." );
                    targetUrl = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain), getContext().getString(R.string.web_url_order_history), true);
                    getContext().startActivity(WebViewActivity.createIntent(getContext(), targetUrl, null, null));
                }
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 画面の高さに応じてエリアのサイズを変える
        Point displaySize = AppUtils.getDisplaySize(getContext());
        ConstraintLayout mileArea = (ConstraintLayout) rootView.findViewById(R.id.membership_card_mile_area);
        ViewGroup.LayoutParams mileAreaLayoutParams = mileArea.getLayoutParams();

        FrameLayout pieChartArea = (FrameLayout) rootView.findViewById(R.id.membership_card_pie_chart_area);
        ViewGroup.LayoutParams pieChartAreaLayoutParams = pieChartArea.getLayoutParams();

        // A height of 1280 or less picks the _low dimensions; for example 1280 takes the low set
        // and 1920 the regular set for the mile area height and the pie chart area size.
        if (displaySize.y <= 1280) {
            mileAreaLayoutParams.height = getResources().getDimensionPixelSize(
                    R.dimen.mile_area_height_low);
            pieChartAreaLayoutParams.height =  getResources().getDimensionPixelSize(
                    R.dimen.pie_chart_area_height_low);
            pieChartAreaLayoutParams.width =  getResources().getDimensionPixelSize(
                    R.dimen.pie_chart_area_width_low);
        } else {
            mileAreaLayoutParams.height = getResources().getDimensionPixelSize(
                    R.dimen.mile_area_height);
            pieChartAreaLayoutParams.height =  getResources().getDimensionPixelSize(
                    R.dimen.pie_chart_area_height);
            pieChartAreaLayoutParams.width =  getResources().getDimensionPixelSize(
                    R.dimen.pie_chart_area_width);
        }
        // The edited params are set back on each view so the new sizes are applied to layout.
        mileArea.setLayoutParams(mileAreaLayoutParams);
        pieChartArea.setLayoutParams(pieChartAreaLayoutParams);

        // The shop message stays hidden until onRequestFinished finds an unfollowed shop.
        messageArea.setVisibility(View.GONE);

        //フォローボタンを押すと呼ばれる
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle has already flipped when onClick runs, so checked means the user just
                // asked to follow and unchecked means unfollow.
                if (followButton.isChecked()) {
                    // shopCode is whatever onRequestFinished stored last and is null if no shop
                    // has been shown yet.
                    favoriteStoreRequest.addFavoriteStore(shopCode, new ResponseCallback() {
                        @Override
                        public void onErrorCode(int code) {
                            AppUtils.log();
                            showAlertDialogWithTitle(getString(R.string.regist_error), getString(R.string.regist_error_description));
                            // On an error code or a failure the toggle is flipped back, so its
                            // state matches the favorite list the server still holds.
                            followButton.setChecked(false);
                        }

                        @Override
                        public void onFailure(String response) {
                            AppUtils.log();
                            showAlertDialogWithTitle(getString(R.string.regist_error), getString(R.string.regist_error_description));
                            followButton.setChecked(false);
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            AppUtils.log();
                        }
                    });
                } else {

                    // The delete call takes a list, so the single shop code is wrapped in a
                    // one-element list.
                    List<String> shopCodeList = Arrays.asList(shopCode);
                    favoriteStoreRequest.deleteFavoriteStores(shopCodeList, new ResponseCallback() {
                        @Override
                        public void onErrorCode(int code) {
                            AppUtils.log();
                            showAlertDialogWithTitle(getString(R.string.regist_error), getString(R.string.regist_error_description));
                            // A failed unfollow restores the checked state, mirroring the follow
                            // branch.
                            followButton.setChecked(true);
                        }

                        @Override
                        public void onFailure(String response) {
                            AppUtils.log();
                            showAlertDialogWithTitle(getString(R.string.regist_error), getString(R.string.regist_error_description));
                            followButton.setChecked(true);
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            AppUtils.log();
                        }
                    });
                }
            }
        });

        // When a version update is required the coupon button gets no listener and no gift request
        // is made, so the button keeps its layout visibility.
        if (isVersionUpRequired()) {
            // 何もしない
        } else {
            //クーポンボタンを押すと画面が進む
            couponButton.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View v) {
                    // The superclass call runs DebounceClickListener's own click handling before
                    // the modal opens.
                    super.onClick(v);
                    openModal(CouponFragment.class);
                }
            });

            //付与済みクーポン(Present)のリクエスト
            GiftListRequest giftListRequest = membershipPresenter;
            // The gift request reuses membershipPresenter, the instance that carries
            // presenterListener from onCreate.
            RequestParams requestParams = giftListRequest.createGiftParams();
            giftListRequest.execute(giftListRequest.getGiftUrl(), new GiftListCallback(giftListRequest), requestParams, false);
        }

        //画像
        pieChartView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Eight bits each for red, green, blue and alpha, with zero depth and stencil bits, since
        // only flat chart drawing is configured.
        pieChartView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        pieChartView.setRenderer(pieChartRenderer);
        // The surface draws only on request until showMembershipCard switches it to continuous
        // rendering for the animation.
        pieChartView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * ローディングの表示・非表示
     * @param enabled
     */
    public final void setLoadingVisible(boolean enabled) {
        // Does nothing before the view exists or after it is destroyed, so callbacks that arrive
        // late cannot fail here.
        if (getView() != null) {
            View loadingView = getView().findViewById(R.id.loading_ring);
            loadingView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    //-----------------以下Location--------------------

    /**
     * パーミッションのダイアログ操作のコールバック.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch( requestCode ) {
            // 101 is the request code used by startLocating; other codes fall through to default
            // and are ignored.
            case 101:
                // permissions and grantResults are parallel arrays, and only the fine-location
                // entry is acted on.
                for( int i = 0; i < permissions.length; i++ ) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    switch( permission ) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            // Both outcomes record the answer under "locationPermission" and set
                            // "isFirstLocationConfirm" to false, so those keys always reflect the
                            // latest dialog result.
                            if( grantResult == PackageManager.PERMISSION_GRANTED ) {
                                // Locationの許可が得られたなら、次のダイアログ表示OFF
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                                        getContext()).edit();
                                editor.putBoolean("locationPermission", true);
                                // commit writes synchronously, so the values are stored before
                                // locating starts on the next line.
                                editor.commit();
                                // かならずこいつも消したる。
                                SharedPreferences.Editor firstEdit = PreferenceManager.getDefaultSharedPreferences(
                                        getContext()).edit();
                                firstEdit.putBoolean("isFirstLocationConfirm", false);
                                firstEdit.commit();
                                // With permission now granted, startLocating takes its finder
                                // branch instead of asking again.
                                startLocating();
                            } else {
                                // Locationの許可が得られなかったなら、次のダイアログ表示ON
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                                        getContext()).edit();
                                editor.putBoolean("locationPermission", false);
                                editor.commit();
                                // かならずこいつも消したる。
                                SharedPreferences.Editor firstEdit = PreferenceManager.getDefaultSharedPreferences(
                                        getContext()).edit();
                                firstEdit.putBoolean("isFirstLocationConfirm", false);
                                firstEdit.commit();
                                //　Locationの権限拒否されたときは最寄のお店はなし扱いで表示
                                onLocationFound(null);
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 位置情報の許可を取得.
     */
    public void startLocating() {
        // This runs on every onStart, and each time with permission it stops the previous
        // LocationFinder and creates a new one.
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // This runs from onStart, refresh, the permission result and the confirm dialog, so it can
        // be called many times.
        if( hasLocationPermission ) {
            // パーミッションがすでに取れている時はLocationFinderを起動する
            if (locationFinder != null) {
                // The old finder is stopped before the field is overwritten, because only the
                // finder held in this field can be stopped later by onDestroy.
                locationFinder.stopLocating();
            }
            locationFinder = new LocationFinder(getContext(), this);
            locationFinder.requestLocation();
        } else {
            // パーミッションがないなら許可を取るダイアログを表示する
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }
    }

    /**
     * 位置情報発見時のコールバック.
     *
     * @param location 位置情報、取得できない場合はnull
     */
    @Override
    public void onLocationFound(Location location) {
        // A null location, from denial or failure, skips the shop lookup and leaves the message
        // area as it was.
        if (location != null) {
            shopListRequest = new ShopListRequest(getContext());
            shopListRequest.setNearbyParams(location.getLatitude(), location.getLongitude(), 0.3F, "0");
            // The callback reaches this fragment through MembershipCardCallback, which calls
            // onRequestFinished.
            shopListRequest.listener = new MembershipCardCallback(this);
            shopListRequest.fetchNextPage();
        }
    }

// ------------------ ビジネスロジック --------------------

    /** バーコード画像クリック. */
    public View.OnClickListener barcodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the barcode area, wired in showMembershipCard, brightens the screen for
            // scanning.
            increaseBrightnessTemporarily();
        }
    };

    //------------------livecycle---------------------

    @Override
    public void onResume() {
        // トラッキング.
        Context context = getContext();
        // The page view is tracked on each resume, with empty PaymentParams.
        new TrackingHelper(context).trackPage(getActivity(), getString(R.string.page_name_passport), new PaymentParams());
        ((MainActivity)getActivity()).setProgressVisible(false);
        super.onResume();
        // GLSurfaceView needs onResume and onPause forwarded from its host to restart and stop its
        // render thread.
        pieChartView.onResume();
        // The cover added by onPause or a back press is removed when the screen returns.
        setSurfaceCoverVisible(false);
        // Registered only while resumed and removed in onPause, so the static listener list does
        // not call a paused fragment.
        MujiApplication.visibilityListeners.add(this);
        // A new AccountApi is created on every resume; onStop cancels the current one.
        accountApi = new AccountApi(getActivity());
        // The result arrives in this class's onSuccess, onFailure or onErrorCode, each of which
        // hides the loading ring.
        accountApi.fetchAccountInfo(this, false);    // API コール.
    }


    @Override
    public void onPause() {
        // The surface is covered before pausing so the frozen GL frame is not visible during the
        // transition.
        setSurfaceCoverVisible(true);
        MujiApplication.visibilityListeners.remove(this);
        resetBrightnessLater();
        super.onPause();
        pieChartView.onPause();
        // setChecked does not fire the OnClickListener, so clearing the toggle here sends no
        // unfollow request.
        followButton.setChecked(false);
    }

    @Override
    public void onStop() {
        /** API. */
        if( accountApi != null ) {
            // Cancelling in onStop means an account response cannot arrive while the fragment is
            // stopped.
            accountApi.cancel();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // As with the coupon setup, location is not requested while a version update is required.
        if (isVersionUpRequired()) {
            // 何もしない
        } else {
            // 位置情報を取得
            startLocating();
        }

        // 端末の向きに合わせてサーフェスビューの表示を切り替える
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            pieChartView.setVisibility(View.VISIBLE);
        } else {
            pieChartView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Same orientation rule as onStart, applied when the orientation changes without the
        // fragment being recreated.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            pieChartView.setVisibility(View.VISIBLE);
        } else {
            pieChartView.setVisibility(View.GONE);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Location updates and all three network requests are released so none of them calls back
        // into a destroyed fragment.
        if (locationFinder != null) {
            locationFinder.stopLocating();
        }
        if(shopListRequest != null) {
            shopListRequest.cancel();
        }
        if(membershipPresenter != null){
            membershipPresenter.cancel();
        }
        super.onDestroy();
    }

    //------------------ファンクション---------------------

    /** バーコード画像、IDテキスト、目盛りの描画. */
    public final void showMembershipCard()
    {
        ConstraintLayout barcodeArea = (ConstraintLayout) rootView.findViewById(R.id.membership_card_barcode_area);
        // The click listener is set on each call, so brightness boost works only after the card
        // has been shown once.
        barcodeArea.setOnClickListener(barcodeClickListener);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing preference gives an empty number, which yields an empty label.
        String barcodeNo = pref.getString("barcodeNo", "");
        if(barcodeNo == null || barcodeNo.equals("")){
            barcodeNo = "";
        }
        //4文字ごとにスペースを追加
        StringBuilder strNewBarNo = new StringBuilder();
        // A space follows every fourth digit except the last; for example "1234567890123" becomes
        // "1234 5678 9012 3" and "123456789012" becomes "1234 5678 9012" with no trailing space.
        for (int i = 0; i < barcodeNo.length(); i++) {
            strNewBarNo.append(barcodeNo.charAt(i));
            if ((i + 1) % 4 == 0 && i + 1 != barcodeNo.length()) strNewBarNo.append(" ");
        }
        //バーコード番号
        TextView barcodeNumber = (TextView) rootView
                .findViewById(R.id.membership_card_barcode_number);
        barcodeNumber.setTypeface(fontLight);
        // The spoken description joins a label, the grouped number read character by character,
        // and a note about maximum brightness.
        barcodeNumber.setContentDescription(
                getString(R.string.accessibility_barcode_no_area)
                        + AppUtils.separateCharacters(getContext(), strNewBarNo.toString())
                        + getContext().getString(R.string.accessibility_screen_max_brightness)
        );
        barcodeNumber.setText(strNewBarNo.toString());

        // バーコード画像.
        ImageView barcodeImage = (ImageView) rootView
                .findViewById(R.id.membership_card_barcode_image);

        // The bitmap is built from the raw number without spaces, sized by the barcode image
        // dimensions.
        barcodeBitmap = AppUtils.createBarcodeBitmap(barcodeNo, getResources()
                .getDimensionPixelSize(R.dimen.barcode_image_width), getResources()
                .getDimensionPixelSize(R.dimen.barcode_image_height));

        // 画像の作成に失敗した場合、画像の代わりにローディング表示
        if (barcodeBitmap == null) {
            barcodeLoading.setVisibility(View.VISIBLE);
        } else {
            barcodeLoading.setVisibility(View.GONE);
        }
        // A null bitmap clears the image, leaving the loading placeholder shown above in its
        // place.
        barcodeImage.setImageBitmap(barcodeBitmap);

        //目盛り用アニメーション
        if (pieChartRenderer != null) {
            // Both colors come from fixed tiers, so the chart colors do not depend on the user's
            // own tier.
            pieChartRenderer.progressColor = Account.Tier.BASE.getOpneGlColor();
            pieChartRenderer.trackColor = Account.Tier.BASIC.getOpneGlColor();

            // userInfo must already be set; each caller assigns it before calling this method.
            long nextGiftMile = userInfo.nextGiftMile;
            long totalMile = userInfo.totalMile;
            long startMile = userInfo.currentGiftMileFrom;
            // With currentGiftMileFrom -1 the chart runs over total mileage, e.g. total 350 gives
            // maxValue 350, target 350 and startTime 0; otherwise from 1000, next 2000 and total
            // 1350 give maxValue 1000, target 350 and startTime 1000.
            if (startMile == -1) {
                pieChartRenderer.maxValue = totalMile;
                pieChartRenderer.target   = totalMile;
                startMile = 0;
                // paused is set to false only in this branch; the other branch leaves it as it
                // was.
                pieChartRenderer.paused   = false;
            } else {
                pieChartRenderer.maxValue = nextGiftMile - startMile;
                pieChartRenderer.target = totalMile - startMile;
            }
            // startTime holds the mile offset, which mileAnimationTask adds to the renderer's
            // current value to get the absolute mileage.
            pieChartRenderer.startTime = startMile;
            // The float result is truncated; nextGiftMile 2000 gives 2*2000/1000+1 = 5, 1250 gives
            // 3.5 and so 3, and 0 gives 1.
            pieChartRenderer.acceleration = (int)(nextGiftMile * 2.0f / 1000.0f + 1.0f);

        }
        // Continuous rendering lets the renderer advance the chart every frame while the task
        // below polls its progress.
        pieChartView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // The first poll runs after one second; each later poll is scheduled by the task itself.
        handler.postDelayed(mileAnimationTask, 1000);

        int pushCount = this.userInfo.unreadNotice;
        AppUtils.log();
    }

    /**
     * Called by MainActivity just before it navigates away from the card tab. Leaving covers the
     * GL surface so it does not show through the next screen during the transition.
     */
    public void setLeaving(boolean leaving) {
        // true covers the GL surface and false uncovers it.
        setSurfaceCoverVisible(leaving);
    }

    /**
     * Called by MainActivity when a screen reports a follow change (result 210). The nearest shop
     * and the account info are fetched again.
     */
    public void refresh() {
        // Location and account info are fetched again, with location skipped while a version
        // update is required, as in onStart.
        if (!isVersionUpRequired()) {
            startLocating();
        }
        setLoadingVisible(true);
        // accountApi is created in onResume, so this assumes the fragment has been resumed at
        // least once.
        accountApi.fetchAccountInfo(this, false);
    }

    /**
     * サーフェスビューのカバーの表示・非表示
     * @param enabled
     */
    public void setSurfaceCoverVisible(boolean enabled)
    {
        // Same null-view guard as setLoadingVisible, so it is a no-op without a view.
        if (getView() != null) {
            View surfaceViewCover = getView().findViewById(R.id.surface_view_cover);
            surfaceViewCover.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses the current stageUpMessage as the dialog body, so callers set it first.
     */
    public final void showStageUpDialog()
    {
        AlertDialogFragment.createWithTitle(getString(R.string.passport_stageup_title),
                                            stageUpMessage
        ).display(getFragmentManager());
    }

    public Runnable mileAnimationTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the polling chain once the view has been destroyed.
            if (getView() == null) return; // すでに破棄されていればなにもしない。

            // current is relative to startMile, so adding startTime gives absolute miles, e.g.
            // current 200 with startTime 1000 gives 1200.
            long mile = pieChartRenderer.current + pieChartRenderer.startTime;
            pieChartView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            // getView is non-null here because of the check above, so the helper does not return
            // null.
            View innerPieChartContents = getInnerPieChartContentView(MembershipCardFragment.this,
                                                                        MembershipCardFragment.this.getView()
            ).getInnerContentArea();

            // A negative current hides the inner contents; otherwise the label shows the absolute
            // mileage.
            if (pieChartRenderer.current >= 0) {
                InnerPieChartContentView innerPieChartContentView = getInnerPieChartContentView(MembershipCardFragment.this,
                                                                                                           MembershipCardFragment.this.getView()
                );
                innerPieChartContentView.setCurrentMile(mile);

                // The fade-in over mileAreaShowTime, one second, runs only when the contents
                // switch from GONE to visible, not on every tick.
                if (innerPieChartContents.getVisibility() == View.GONE) {
                    innerPieChartContents.setVisibility(View.VISIBLE);
                    AlphaAnimation anim = new AlphaAnimation(0, 1);
                    anim.setDuration(mileAreaShowTime);
                    innerPieChartContents.startAnimation(anim);
                }
            } else {
                innerPieChartContents.setVisibility(View.GONE);
            }
            pieChartView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

            // 目盛りアニメーション
            if (MembershipCardFragment.this.handler != null) {
                // The task reposts every mileInterval, 50 ms, while the mileage is below the
                // total; a null userInfo counts as total 0 and stops polling, and reaching the
                // total returns the surface to on-demand rendering.
                if (mile < (userInfo != null ? userInfo.totalMile : 0)) {
                    handler.postDelayed(this, mileInterval);
                }
                else
                {
                    pieChartView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                }
            }
            // When the total is reached, the scroll area is scrolled to the bottom after 300 ms.
            if (userInfo != null && mile >= userInfo.totalMile) {
                final ScrollView scrollArea = (ScrollView) MembershipCardFragment.this.rootView.findViewById(R.id.scroll_area);
                scrollArea.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollArea.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 300);
            }
        }
    };


    //------------------インターフェイス-----------------------
    /** クーポン取得リスナ. */
    public GiftListRequest.GiftListListener presenterListener = new GiftListRequest.GiftListListener() {
        /** {@inheritDoc} */
        @Override
        public void onGiftsLoaded(List<Gift> items) {
            // The button is only ever made visible here; nothing in this class hides it again.
            AppUtils.log();

            //クーポンが発行されていればクーポンボタン表示
            if (items.size() > 0) {
                // An empty list leaves the button with its layout visibility.
                couponButton.setVisibility(View.VISIBLE);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onFailed(String errorDescription) {
            // Gift errors are logged only, so the card screen shows no alert for them.
            AppUtils.log();
            // ここではエラー表示しない
        }

        /** {@inheritDoc} */
        @Override
        public void onFailedWithErrorCode(int errorCode) {
            AppUtils.log();
            // ここではエラー表示しない
        }
    };

    @Override
    public void onSuccess(JSONObject response) {
        // The loading ring is hidden first, then the account is parsed and drawn before the
        // stage-up check uses it.
        setLoadingVisible(false);
        userInfo = new Account(response);
        showMembershipCard();

        PrefsHelper prefsHelper = PrefsHelper.instance;
        // Stage-up handling runs only when the flag is 1; it compares against the stage code and
        // flag saved from the previous response.
        int newIsStageUp = userInfo.stageUp;
        String newStageCode = userInfo.stageCode;
        
        if (newIsStageUp == 1) {
            // The misspelled keys "satageCode" and "satageUp" must stay as they are, since they
            // name values already stored.
            String oldStageCode = prefsHelper.getStringPref(MujiApplication.appContext, "satageCode");
            if (oldStageCode.equals(newStageCode)) {
                // ステージUP済み
                // ステージコード040の場合だけメッセージを表示
                int oldIsStageUp = prefsHelper.getIntPref(MujiApplication.appContext, "satageUp");
                // Same stage code as last time: a message is made only when the stored flag was 0
                // and the code is "040".
                if (oldIsStageUp == 0) {
                    // 前回はステージUP無しの場合に今回ステージUP済みなら
                    if (newStageCode.equals("040")) {
                        stageUpMessage = getString(R.string.passport_message, userInfo.stageName);

                        // When the application is configured the dialog is not shown now; the
                        // message waits for onVisibilityChanged.
                        if (!MujiApplication.configured) {
                            showStageUpDialog();
                        }
                    }
                }
            }
            else {
                // ステージUpした
                if (newStageCode.equals("010") || newStageCode.equals("020")
                    || newStageCode.equals("030") || newStageCode.equals("040"))
                {
                    stageUpMessage = getString(R.string.passport_stageup_message, userInfo.stageName);
                }

                if (!MujiApplication.configured) {
                    if (stageUpMessage != null && !stageUpMessage.isEmpty()) {
                        showStageUpDialog();
                    }
                }
            }
        }
        
        // Both values are stored on every success, e.g. stored "030"/0 then new "040"/1 sets a
        // message, and a following "040"/1 then finds flag 1 and shows nothing.
        prefsHelper.putStringPref(MujiApplication.appContext, "satageCode", newStageCode);
        prefsHelper.putIntPref(MujiApplication.appContext, "satageUp", newIsStageUp);
    }

    @Override
    public void onFailure(String response) {
        setLoadingVisible(false);
        // On failure the account kept by accountApi is used if there is one; only when none exists
        // is the network alert shown for the account-info URL.
        userInfo = accountApi.getAccountInfo();
        if (userInfo != null) {
            showMembershipCard();
        } else {
            String url = AppUtils.buildUrl(getContext().getString(R.string.url_corporate_domain),
                                                            getContext().getString(R.string.api_get_account_info));
            showNetworkAlertIfMissing(url);
        }
    }

    @Override
    public void onErrorCode(int code) {
        setLoadingVisible(false);
        // An error code uses the same fallback but shows no alert when nothing is kept.
        userInfo = accountApi.getAccountInfo();
        if (userInfo != null) {
            showMembershipCard();
        }
    }

    @Override
    public void onRetry(int requestID, int buttonType, int neverButtonType, Bundle params) {
        // Only a retry with request ID -100 refetches account info; other IDs are ignored.
        if (requestID == -100) {
            setLoadingVisible(true);
            accountApi.fetchAccountInfo(this, false);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // A pending message is shown once when the app is reported not visible, then cleared so it
        // does not repeat.
        if (!visible) {
            if (stageUpMessage != null && !stageUpMessage.isEmpty()) {
                showStageUpDialog();
                stageUpMessage = null;
            }
        }
    }

    @Override
    public void onButtonClicked(int requestCode, int result) {
    }

    @Override
    public void initViews() {
        // アクションバーの設定
        hideActionBarViews();
        // The action bar shows the left button, the card title and a help button whose clicks go
        // to BaseFragmentClickListener with this fragment.
        showLeftButton();
        setActionBarTitleWithDescription(getString(R.string.membership_card_title), getString(R.string.accessibility_membership_card_title));
        ImageButton helpButton = (ImageButton) getActivity().findViewById(R.id.actionbar_right_button);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setImageResource(R.drawable.btn_help);
        helpButton.setContentDescription(getString(R.string.accessibility_actionbar_btn_help));
        helpButton.setOnClickListener(new BaseFragmentClickListener(MembershipCardFragment.this));
    }

    @Override
    public void onInitHook() {
        // While a version update is required, the host's update dialog replaces the help
        // navigation.
        if (isVersionUpRequired()) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showVersionUpDialog();
            }
        } else {
            // ヘルプ(お問い合わせ)に遷移する
            setSurfaceCoverVisible(true);
            String helpUrl = AppUtils.buildUrl(MujiApplication.appContext.getString(R.string.url_corporate_domain_non_dev),
                    MujiApplication.appContext.getString(R.string.web_url_help_contact), false);
            NavController navController = ((CustomNavHostFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_fragment)).getNavController();
            // The page type of the help URL decides which web view destination is used below.
            int pageType = WebViewUtils.resolvePageType(getContext(), helpUrl);
            ((MainActivity) getActivity()).drawerLayout.closeDrawer(Gravity.START);
            resetActionBar();
            if (helpUrl == null) {
                throw new IllegalArgumentException("Argument \"web_view_url\" is marked as non-null but was passed a null value.");
            }
            Bundle bundle = new Bundle();
            // Every destination receives the URL under "web_view_url"; detail pages also get a
            // null "share_title", and other-detail pages also get "share_url".
            bundle.putString("web_view_url", helpUrl);
            // URLの種類に応じて遷移先のWebViewを切り替える
            if (PageType.ProductDetail.getType() == pageType) {
                bundle.putString("share_title", null);
                navController.navigate(R.id.action_membership_card_fragment_to_product_detail_web_view, bundle, null);
            } else if (PageType.ProductList.getType() == pageType) {
                navController.navigate(R.id.action_membership_card_fragment_to_product_list_web_view, bundle, null);
            } else if (PageType.OtherDetail.getType() == pageType) {
                bundle.putString("share_title", null);
                bundle.putString("share_url", helpUrl);
                navController.navigate(R.id.action_membership_card_fragment_to_other_detail_web_view, bundle, null);
            } else {
                // Any page type not matched above opens the other-list web view.
                navController.navigate(R.id.action_membership_card_fragment_to_other_list_web_view, bundle, null);
            }
        }
    }

    @Override
    public void onPermitLocation(int requestCode) {
        switch( requestCode ) {
            case REQ_SHOW_LOCATION_ALERT:
                // Permitting in the confirm dialog restarts locating, which then asks the system
                // for permission if needed.
                startLocating();
                break;
        }
    }

    @Override
    public void onDenyLocation(int requestCode) {
        switch( requestCode ) {
            case REQ_SHOW_LOCATION_ALERT:
                // 最寄のお店を無しで表示
                onLocationFound(null);
                break;
        }
    }

    /**
     * 最寄りのお店を取得した結果を表示する.
     * フォロー済みでないお店があればメッセージエリアを表示する。
     */
    public static void onRequestFinished(MembershipCardFragment fragment) {
        // The old list is cleared and then replaced by the request's list. Only the first shop is
        // considered, and it is shown only when its favorite flag is not "1".
        fragment.shopList.clear();
        // The list field is replaced by the request's items, so later reads use the request's
        // list.
        fragment.shopList = fragment.shopListRequest.getItems();
        boolean showShop = false;
        // An empty list hides the message area and leaves selectedShop and shopCode with their
        // previous values.
        if (fragment.shopList.size() != 0) {
            fragment.selectedShop = fragment.shopList.get(0);
            // The shop is shown when its favorite flag is anything but "1", including null; for
            // example "0" shows it and "1" hides the area.
            showShop = !"1".equals(fragment.selectedShop.favorite);
        }
        if (showShop) {
            Shop shop = fragment.selectedShop;
            // shopCode is updated only when a shop is shown, and that is the value the follow
            // button sends.
            fragment.shopCode = shop.shopCode;
            fragment.shopNameView.setText(shop.shopName);
            fragment.shopNameView.setContentDescription(fragment.selectedShop.shopName);
            // The area becomes visible only here, after the name and description are filled.
            fragment.messageArea.setVisibility(View.VISIBLE);
        } else {
            fragment.messageArea.setVisibility(View.GONE);
        }
    }

    public static InnerPieChartContentView getInnerPieChartContentView(MembershipCardFragment fragment, View rootView) {
        // Returns null when rootView is null, so callers must pass a live view.
        return (rootView != null) ? (InnerPieChartContentView) rootView.findViewById(
                R.id.inner_pie_chart_contents) : null;
    }

}
