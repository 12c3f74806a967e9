/*
 * Runs the shop-search screen: a search box that sends keywords to a web page, a small fixed map
 * preview centred on the user, and lists of check-in shops, followed shops, recommended shops and
 * nearby shops. onCreateView and onViewCreated bind the views and click targets, and onResume
 * starts the favorite-store and official-shop requests. The base class later calls
 * onLocationReceived, which starts two nearby-shop requests and calls showMap; the request
 * callbacks then fill the lists through showFavoriteList, showNearShops, showFavoriteStores and
 * loadRecommendShops. Following a shop goes through followDialogListener and then
 * addFavoriteCallback, which rebuilds the screen on success. The static helpers take the fragment
 * as an argument so the outside callback classes can reach its views and dialogs.
 */
package net.velnebex.passport.android.view.fragment.shopSearch;

import app.util.AppUtils;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.api.request.FavoriteStoreListRequest;
import app.api.request.OfficialShopListRequest;
import app.api.request.PagedListLoader;
import app.api.request.ResponseCallback;
import app.api.request.ShopListRequest;
import app.cache.ImageLoader;
import app.ui.listener.ContainerTouchListener;
import app.model.Stamp;
import app.payment.request.PaymentParams;
import app.util.TrackingHelper;
import widget.ui.DebounceClickListener;
import app.shop.checkin.CheckInAdapter;
import app.shop.checkin.FollowShopAdapter;
import app.shop.checkin.FollowingShopAdapter;
import app.shop.checkin.ShopCheckInCallback;
import app.shop.checkin.ShopListActions;
import app.shop.checkin.ShopSearchBindings;
import app.shop.checkin.ShopSearchCallbacks;
import app.core.base.shared.ui.fragment.FragmentHost;
import app.shop.search.CheckInAnimationListener;
import app.shop.search.ShopImageLoadCallback;
import app.shop.search.ShopSearchDetailLoadCallback;
import app.shop.search.ShopSearchFavoritesCallback;
import app.shop.search.ShopSearchFocusListener;
import app.shop.search.ShopSearchListLoadCallback;
import app.shop.search.ShopSearchRequestCallback;
import app.shop.search.ShopSearchTouchListener;
import app.shop.search.ShopSearchWebLinkClickListener;
import app.ui.decoration.DividerDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.fragment.common.MapBaseFragment;
import net.velnebex.passport.android.fragment.common.MujiMapFragment;
import net.velnebex.passport.android.model.FavoriteStore;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;

import org.json.JSONObject;

/**
 * 店舗検索のメインクラス。
 */
public class ShopSearchFragment extends MapBaseFragment implements
    GoogleMap.OnMarkerClickListener,GoogleMap.OnInfoWindowClickListener, FragmentHost {

    /**
     * ルートビュークラス。
     */
    public View rootView = null;

    /**
     * 検索入力開始時に表示される半透明の背景。
     */
    public FrameLayout shopSearchBackground;

    /**
     * 店舗検索用のサーチビュー。
     */
    public SearchView searchView;

    /**
     * サーチビューの編集テキスト。
     */
    public EditText searchEditText;

    /**
     * 店舗横断のサーチビューのクリアアイコン。
     */
    public Drawable clearIcon;

    /**
     * マップ上に現在地を表示。
     */
    public GoogleMap googleMap = null;

    /**
     * Shops within 3 km, listed with follow toggles.
     */
    public List<Shop> shopItems = new ArrayList<>();

    /**
     * 近くの店舗の項目を表すモデル。
     */
    public List<Shop> nearbyShops = new ArrayList<>();

    /**
     * オススメの店舗を表すモデル。
     */
    public List<Shop> recommendShopList = new ArrayList<>();

    /**
     * お気に入りの店舗モデル。
     */
    public List<FavoriteStore> favoriteStores;

    /**
     * 選択したマーカータイトル。
     */
    public String selectedMarkerTitle;

    /**
     * 選択した店舗情報を表すモデル。
     */
    public Shop selectedShop;

    /**
     * お気に入りの店舗を取得するリクエスト。
     */
    public FavoriteStoreListRequest shopLoader;

    /**
     * おすすめの店舗を取得するリクエスト。
     */
    public OfficialShopListRequest recommendShopLoader;

    // UI の要素
    public TextView noCheckInShopText;
    public TextView aboutCheckInShopText;
    public TextView stampBookText;
    /**
     * Filled by showFavoriteList, which also swaps in noCheckInShopText when the list is empty.
     */
    public RecyclerView checkInShopRecycler;

    /**
     * This button and prefecturesButton only open web pages; their listeners are set in
     * onViewCreated.
     */
    public AppCompatButton neighborhoodButton;
    public AppCompatButton prefecturesButton;

    // フォローしている店舗
    public ConstraintLayout followingShopArea;
    /**
     * Opens the followed-shops web page; followingShopRecycler beside it holds at most ten entries
     * (see showFavoriteStores).
     */
    public AppCompatButton followingShopButton;
    public RecyclerView followingShopRecycler;

    // おすすめの店舗
    public RecyclerView recommendShopRecycler;
    /**
     * Shown instead of recommendShopRecycler when the official-shop request returns nothing (see
     * loadRecommendShops).
     */
    public TextView recommendNoShopText;

    // 周辺の店舗
    public RecyclerView nearShopRecycler;
    /**
     * Shown instead of nearShopRecycler when showNearShops gets a null or empty list, including
     * after a location error.
     */
    public TextView nearNoShopText;

    /**
     * Set when this screen hands over to a web page or another screen.
     */
    public boolean movedToOtherScreen;

    /**
     * Each listener field below is built once, when the field is initialized, from a holder class
     * that keeps this fragment. The same instance is passed to every adapter created later: this
     * one, favoriteActionListener and checkInActionListener go to CheckInAdapter in
     * showFavoriteList.
     */
    public ShopListActions shopItemListener = new CheckInEventTracker(this);

    public CheckInAdapter.CheckInActions favoriteActionListener = new CheckInActionsHandler(this);

    // 周辺の店舗のコールバック
    public FollowShopAdapter.FollowShopListener nearShopActionListener = new FollowLinkHandler(this);

    /**
     * Given to CheckInAdapter together with shopItemListener and favoriteActionListener.
     */
    public ShopSearchCallbacks checkInActionListener = new CheckInResultCallback(this);

    /**
     * This field, shopMarkerListener and nearShopActionListener are the three listeners passed to
     * FollowShopAdapter in showNearShops.
     */
    public ShopCheckInCallback shopClickListener = new FollowResultCallback(this);

    public ShopSearchBindings shopMarkerListener = new UnfollowResultCallback(this);

    /** Check-in list: tracking of the check-in tap (CheckInClickListener). */
    public static class CheckInEventTracker implements ShopListActions {
        /**
         * Kept so the callback can reach the fragment's views and the static helpers such as
         * showCheckInError or setLoading.
         */
        public final ShopSearchFragment fragment;

        public CheckInEventTracker(ShopSearchFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Check-in list: the shop link of a row (CheckInShopLinkListener). */
    public static class CheckInActionsHandler implements CheckInAdapter.CheckInActions {
        public final ShopSearchFragment fragment;

        public CheckInActionsHandler(ShopSearchFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Follow lists: the shop link of a row (ShopLinkListener). */
    public static class FollowLinkHandler implements FollowShopAdapter.FollowShopListener {
        public final ShopSearchFragment fragment;

        public FollowLinkHandler(ShopSearchFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Check-in list: the answer of the check-in request (CheckInClickListener). */
    public static class CheckInResultCallback implements ShopSearchCallbacks {
        public final ShopSearchFragment fragment;

        public CheckInResultCallback(ShopSearchFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Follow lists: the answer of a follow (CheckInToggleListener). */
    public static class FollowResultCallback implements ShopCheckInCallback {
        public final ShopSearchFragment fragment;

        public FollowResultCallback(ShopSearchFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Follow lists: the answer of an unfollow (CheckInToggleListener). */
    public static class UnfollowResultCallback implements ShopSearchBindings {
        public final ShopSearchFragment fragment;

        public UnfollowResultCallback(ShopSearchFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * お気に入りの店舗取得のコールバック
     */
    public PagedListLoader.ListListener shopLoaderCallback = new PagedListLoader.ListListener() {
        // onError and onFailure run the same steps: they read whatever favorite stores the loader
        // still holds. If there are none, they show an alert and hide the followed-shop area; if
        // the list is empty, they hide the area without an alert.
        @Override
        public void onError(int code) {
            AppUtils.log();
            // Read through getFavoriteStores here, while onSuccess reads getItems.
            favoriteStores = shopLoader.getFavoriteStores();
            if (favoriteStores == null) {
                showAlertDialog(getString(R.string.api_error_message_failed_get_data));
                followingShopArea.setVisibility(View.GONE);
            } else if (favoriteStores.size() == 0) {
                followingShopArea.setVisibility(View.GONE);
            } else {
                showFavoriteStores(ShopSearchFragment.this, favoriteStores);
            }
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            AppUtils.log();
            favoriteStores = shopLoader.getFavoriteStores();
            if (favoriteStores == null) {
                showAlertDialog(getString(R.string.api_error_message_failed_get_data));
                followingShopArea.setVisibility(View.GONE);
            } else if (favoriteStores.size() == 0) {
                followingShopArea.setVisibility(View.GONE);
            } else {
                showFavoriteStores(ShopSearchFragment.this, favoriteStores);
            }
        }

        // On success a null or empty result hides the followed-shop area, and any other result
        // makes the area visible before showFavoriteStores fills it.
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();
            favoriteStores = shopLoader.getItems();
            favoriteStores.size();
            AppUtils.log();

            // Both null and zero size count as no followed shops.
            if (favoriteStores == null || favoriteStores.size() == 0) {
                followingShopArea.setVisibility(View.GONE);
            } else {
                followingShopArea.setVisibility(View.VISIBLE);
                showFavoriteStores(ShopSearchFragment.this, favoriteStores);
            }
        }
    };

    // サーチビューのクエリリスナー
    public SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
        // テキスト入力された際の処理
        @Override
        public boolean onQueryTextChange(String newText) {
            // 入力テキストが空白の場合はクリアアイコンを非表示にする
            ImageView searchViewMagBtn = (ImageView) searchView.findViewById(R.id.search_button);
            // The search icon is set again and enabled on every text change, whether the text is
            // blank or not.
            searchViewMagBtn.setImageResource(2131231065);
            searchViewMagBtn.setEnabled(true);
            Drawable drawable;
            // An empty string and a single space count as blank. For example, " " disables the
            // clear button, while "  " with two spaces or "a" shows it.
            if (TextUtils.isEmpty(newText) || ((newText != null && newText.equals(" ")))) {
                ImageView searchViewCloseBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
                // Disabling the button and clearing its drawable hides it without removing it from
                // the layout, so the search field does not change width.
                searchViewCloseBtn.setEnabled(false);
                drawable = null;
                searchViewCloseBtn.setImageDrawable(drawable);
            } else {
                ImageView searchViewCloseBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
                searchViewCloseBtn.setEnabled(true);
                // clearIcon is the drawable saved in onCreateView, so the button looks the same
                // each time it comes back.
                searchViewCloseBtn.setImageDrawable(clearIcon);
            }
            // Returning false leaves the SearchView's own handling of text changes in place.
            return false;
        }

        // 検索実行の際の処理 キーボードの検索ボタンをタップ時などに発火
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Dropping focus first stops the keyboard from staying open over the web page that
            // opens next.
            searchView.clearFocus();

            // Web ページ表示
            Context context = getContext();
            String searchKeywordHtml;
            try {
                // The keyword is URL-encoded before it goes into the path format string; "UTF-8"
                // is a charset every Java platform must support, so the catch branch is not
                // expected to run.
                String path = getString(R.string.web_url_shop_search_key, URLEncoder.encode(query, "UTF-8"));
                // The URL is built on the corporate domain, with true as the third argument to
                // buildUrl.
                searchKeywordHtml = AppUtils.buildUrl(
                        MujiApplication.appContext.getString(R.string.url_corporate_domain), path, true);
            } catch (UnsupportedEncodingException e) {
                AppUtils.log();
                e.getLocalizedMessage();
                searchKeywordHtml = null;
            }

            // The result opens in WebViewActivity with no title and no second URL argument, unlike
            // onInfoWindowClick, which passes both.
            context.startActivity(WebViewActivity.createIntent(
                    getContext(),
                    searchKeywordHtml, null, null)
            );

            // Only an empty or null query installs searchEditorActionListener on the edit text.
            if (query == null || query.equals("")) {
                // 検索キーワードが空のときのリスナーを設定
                searchEditText.setOnEditorActionListener(searchEditorActionListener);
            }
            // The view stays expanded but unfocused, and the dimmed background is hidden, so the
            // screen returns to its resting state behind the web page.
            searchView.setIconified(false);
            searchView.clearFocus();
            shopSearchBackground.setVisibility(View.GONE);
            return false;
        }
    };

    // 店舗検索時の検索ボタン(キーボードでリターンボタン)を押下した際のリスナー
    public TextView.OnEditorActionListener searchEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // Matches either the IME search action or a hardware Enter key-down; the event can be
            // null for IME actions, so it is null-checked before any use.
            if(actionId == EditorInfo.IME_ACTION_SEARCH ||
                    event != null &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // 検索押下時に実施
                if (event!=null&&event.isShiftPressed()) {
                    // Shift+Enter is not consumed, so other listeners or the default behavior
                    // handle it.
                    return false;
                } else {
                    // A plain search or Enter only closes the keyboard and consumes the event.
                    requestHideKeyboard(ShopSearchFragment.this);
                    return true; // consume.
                }
            }
            return false; // pass on to other listeners.
        }
    };

    /** マーカーの吹き出し */
    public GoogleMap.InfoWindowAdapter markerInfoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        // The maps library calls getInfoWindow first and uses getInfoContents only when that
        // returns null, so this null is never reached while getInfoWindow returns a view.
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // The balloon layout is inflated fresh for each marker and shows only its title, which
            // showFavoriteList sets to the shop name.
            View infoView = getLayoutInflater().inflate(R.layout.custom_info_window, null);
            ((TextView) infoView.findViewById(R.id.shop_name)).setText(marker.getTitle());
            return infoView;
        }
    };

    /** 戻るボタンリスナー */
    public View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the search text has focus, back only removes focus; a second press then leaves
            // the screen through the activity.
            if(searchEditText.isFocused() == true) {
                searchView.clearFocus();
            } else {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Implements describeContents and writeToParcel, with writeToParcel writing nothing, next to
     * the two dialog button callbacks.
     */
    public CheckInShopFollowDialogFragment.OnClickListener followDialogListener = new CheckInShopFollowDialogFragment.OnClickListener() {

        @Override
        public void onFollowConfirmed() {
            // 選択した店舗をフォロー登録する
            ModalActivity modalActivity = (ModalActivity) getActivity();
            // Shows the activity-wide progress view and blocks back presses until
            // addFavoriteCallback answers; each of its three branches undoes both.
            modalActivity.findViewById(R.id.mainProgressView).setVisibility(View.VISIBLE);
            modalActivity.backPressEnabled = false;

            // Requires selectedShop and shopLoader to be set, the latter by onResume, before the
            // dialog is confirmed.
            shopLoader.addFavoriteStore(selectedShop.shopCode, addFavoriteCallback);
        }

        @Override
        public int describeContents() {
            // Returns 0, as the Parcelable contract expects when no file descriptors are written.
            return 0;
        }

        @Override
        public void onFollowDeclined() {
            // ここでは何もしない
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    };

    // 店舗登録の時のレスポンスコールバック
    public ResponseCallback addFavoriteCallback =  new ResponseCallback() {
        // onErrorCode and onFailure both restore the progress view and back press, then show the
        // same failure dialog.
        @Override
        public void onErrorCode(int code) {
            AppUtils.log();

            ModalActivity modalActivity = (ModalActivity) getActivity();
            modalActivity.findViewById(R.id.mainProgressView).setVisibility(View.GONE);
            modalActivity.backPressEnabled = true;

            // The failure dialog is posted 100 ms later instead of right away; the fragment is set
            // as its target so the dialog can call back into it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AddFavoriteStoreFailureDialog addFavoriteStoreFailureDialog = new AddFavoriteStoreFailureDialog();
                    addFavoriteStoreFailureDialog.setTargetFragment(ShopSearchFragment.this, 0);
                    addFavoriteStoreFailureDialog.display(getFragmentManager());
                }
            }, 100);
        }

        @Override
        public void onFailure(String error) {
            AppUtils.log();

            ModalActivity modalActivity = (ModalActivity) getActivity();
            modalActivity.findViewById(R.id.mainProgressView).setVisibility(View.GONE);
            modalActivity.backPressEnabled = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AddFavoriteStoreFailureDialog postFavoriteStoresFailureDialog = new AddFavoriteStoreFailureDialog();
                    postFavoriteStoresFailureDialog.setTargetFragment(ShopSearchFragment.this, 0);
                    postFavoriteStoresFailureDialog.display(getFragmentManager());
                }
            }, 100);
        }

        // On success the progress state is reset before the fragment reloads itself.
        @Override
        public void onSuccess(JSONObject response) {
            AppUtils.log();

            ModalActivity modalActivity = (ModalActivity) getActivity();
            modalActivity.findViewById(R.id.mainProgressView).setVisibility(View.GONE);
            modalActivity.backPressEnabled = true;

            // お気に入りの店舗を変更したので、この画面を表示し直す
            AppUtils.log();
            // Removing and re-adding this fragment in one transaction builds its view again
            // through onCreateView, and onResume then starts the favorite and recommend requests
            // again, so the new follow appears.
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(ShopSearchFragment.this);
            transaction.add(R.id.content, ShopSearchFragment.this);
            transaction.commit();
        }
    };

    /**
     * スタンプ押印アニメーションの再生。
     */
    public static void playStampAnimation(ShopSearchFragment fragment, Stamp stamp, Bitmap bitmap, ImageView view, Shop shop) {
        // The stamp view becomes a square as wide as the display and centred in its parent; size
        // below is that same width.
        int displayWidth = AppUtils.getDisplaySize(fragment.getActivity().getApplicationContext()).x;
        // A 30 dp margin, converted to pixels through the screen density; for example, a density
        // of 2.0 gives 60 px.
        float margin = fragment.getResources().getDisplayMetrics().density * 30.0F;
        float stampWidth = fragment.getResources().getDimensionPixelSize(R.dimen.animation_stamp_width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth, displayWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
        view.setImageBitmap(bitmap);
        String title = stamp.stampImgVoiceover;
        view.setContentDescription(TextUtils.isEmpty(title)
                ? fragment.getString(R.string.accessibility_stamp_animation_no_title) : title);
        float size = displayWidth;
        float scale;
        // The stamp is shrunk only when it plus the margin is wider than the display. For example,
        // at display 600, margin 60 and stamp 640, 700 > 600, so fitWidth is 540, scale is 540/640
        // = 0.84375 and stampWidth becomes 540.
        if (stampWidth + margin > size) {
            float fitWidth = size - margin;
            scale = fitWidth / stampWidth;
            stampWidth = fitWidth;
        } else {
            // -1 marks that no scaling is needed; the later check scale > 0 skips preScale.
            scale = -1.0F;
        }
        // 押印の位置・角度・濃さ・色はスタンプごとの乱数で決める
        AppUtils.s = stamp.stampIndex;
        // For a non-negative random value, % 2000 - 1000 gives -1000..999, and dividing by 1000.0
        // gives an offset factor in [-1, 1). For example, 1500 gives 0.5.
        float offsetX = (float) ((AppUtils.nextRandom() % 2000 - 1000) / 1000.0);
        float offsetY = (float) ((AppUtils.nextRandom() % 2000 - 1000) / 1000.0);
        // The position jitter is at most 5% of the display width; at width 600 this is 30 px, so a
        // factor of 0.5 moves the stamp 15 px.
        float maxOffset = (float) (size * 0.05);
        // The same [-1, 1) factor times the two constants (product about 22.5) gives a rotation of
        // about -22.5 to +22.5 in the degree units that Matrix.preRotate takes.
        float angle = (float) ((float) ((AppUtils.nextRandom() % 2000 - 1000) / 1000.0) * 0.39269908169872414
                * 57.29577951308232);
        // For a non-negative value, % 500 / 1000.0 lies between 0 and 0.499, so alpha runs from
        // about 0.501 to 1.0. For example, 200 gives 0.8, which becomes 204 of 255 in
        // setImageAlpha.
        float alpha = (float) (1.0 - AppUtils.nextRandom() % 500 / 1000.0);
        // With a non-negative random value the index is 0..6.
        int colorIndex = AppUtils.nextRandom() % 7;
        // Indexes 1 to 5 pick their own color in order: 1 is #7fbe26, 2 is #4b8cca, 3 is #e67751,
        // 4 is #6bc7f1 and 5 is #f9be00. 0, 6 and any other value fall through to #8d80bb.
        String color = colorIndex != 1
                ? colorIndex != 2 ? colorIndex != 3 ? colorIndex != 4 ? colorIndex != 5 ? "#8d80bb" : "#f9be00" : "#6bc7f1" : "#e67751" : "#4b8cca"
                : "#7fbe26";
        Matrix matrix = new Matrix();
        float half = stampWidth / 2.0F;
        // origin puts the stamp's top-left corner so its centre sits on the centre of the square
        // view.
        float origin = size / 2.0F - half;
        matrix.setTranslate(origin, origin);
        // The scale is pre-concatenated, so it is applied to image coordinates before the centring
        // translation.
        if (scale > 0.0F) {
            matrix.preScale(scale, scale);
        }
        // The jitter is post-concatenated, so it moves the already centred stamp in view pixels.
        matrix.postTranslate(offsetX * maxOffset, offsetY * maxOffset);
        // The rotation is pre-concatenated with pivot (half, half), so it acts on image
        // coordinates before the scale and the centring translation.
        matrix.preRotate(angle, half, half);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
        // Converts the 0..1 alpha to the 0..255 range of setImageAlpha.
        view.setImageAlpha((int) (alpha * 255.0F));
        view.setColorFilter(Color.parseColor(color));
        // overView comes from the activity layout, so the activity must contain R.id.overView.
        // Making it clickable with a tinted background covers the screen while the stamp plays.
        RelativeLayout overView = (RelativeLayout) fragment.getActivity().findViewById(R.id.overView);
        overView.setClickable(true);
        overView.setBackgroundResource(R.color.transparent_white_background);
        overView.addView(view);
        // CheckInAnimationListener gets the overlay, the stamp view and the shop, so it can act
        // when the animation ends.
        Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.checkin_action);
        animation.setAnimationListener(new CheckInAnimationListener(fragment, overView, view, shop));
        view.startAnimation(animation);
    }

    /**
     * 現在フォローしているショップ一覧の表示。
     *
     * @param list favoriteStores
     */
    public static void showFavoriteStores(ShopSearchFragment fragment, List list) {
        // A null or empty list leaves the recycler as it was.
        if (list != null && list.size() != 0) {
            // 最大 10 件まで表示
            if (list.size() > 10) {
                // Only the first ten favorites are kept, in their original order; for example, 14
                // favorites become items 0 to 9.
                List<FavoriteStore> followingShops = new ArrayList<>();
                for (FavoriteStore it : (List<FavoriteStore>) list) {
                    followingShops.add(it);
                    if (followingShops.size() >= 10) {
                        break;
                    }
                }
                // The parameter is swapped for the shortened copy, so the caller's list is not
                // changed.
                list = followingShops;
            }

            fragment.followingShopRecycler.setVisibility(View.VISIBLE);
            fragment.followingShopRecycler.setHasFixedSize(true);
            fragment.followingShopRecycler.setNestedScrollingEnabled(false);
            // The list scrolls horizontally, and nested scrolling is off so the outer screen does
            // the vertical scrolling.
            fragment.followingShopRecycler.setLayoutManager(
                    new LinearLayoutManager(fragment.getContext(), RecyclerView.HORIZONTAL, false));

            // A new adapter is made on every call, so the earlier rows are replaced, not added to.
            FollowingShopAdapter adapter = new FollowingShopAdapter(fragment.getContext(), list);
            fragment.followingShopRecycler.setAdapter(adapter);
            fragment.followingShopRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * おすすめの店舗の取得結果を反映する。
     */
    public static void loadRecommendShops(ShopSearchFragment fragment) {
        // The old list is cleared, then the field is pointed at the loader's current items.
        fragment.recommendShopList.clear();
        fragment.recommendShopList = fragment.recommendShopLoader.getItems();
        fragment.recommendShopList.size();
        AppUtils.log();
        List<Shop> shops = fragment.recommendShopList;
        // With any recommended shops, the favorite stores are fetched again through a fresh
        // loader, and ShopSearchFavoritesCallback handles the result. With none, the empty text is
        // shown at once.
        if (shops != null && shops.size() != 0) {
            AppUtils.log();
            FavoriteStoreListRequest favoriteLoader = new FavoriteStoreListRequest(fragment.getContext());
            // The listener is attached before refreshFavoriteStores starts the request.
            favoriteLoader.listener = new ShopSearchFavoritesCallback(fragment);
            favoriteLoader.refreshFavoriteStores();
        } else {
            AppUtils.log();
            fragment.recommendShopRecycler.setVisibility(View.GONE);
            fragment.recommendNoShopText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * スタンプ画像の読み込み。
     */
    public static void loadStampImage(ShopSearchFragment fragment, Stamp stamp, ImageView view, Shop shop) {
        String imageUrl = stamp.getImageUrl(fragment.getResources());
        // The image goes through ImageLoader with the application context. ShopImageLoadCallback
        // gets the stamp, view and shop, so it can continue the check-in flow once the bitmap is
        // ready.
        ImageLoader.showImage(
                MujiApplication.appContext,
                imageUrl,
                null,
                view,
                null,
                -1,
                -1,
                new ShopImageLoadCallback(fragment, stamp, view, shop),
                false);
    }

    /**
     * Toggles R.id.trans_loading inside the given view, not the fragment's own root, and does
     * nothing when view is null.
     */
    public static void setLoadingVisible(ShopSearchFragment fragment, View view, boolean visible) {
        if (view != null) {
            view.findViewById(R.id.trans_loading).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Forwards to the fragment's openModal with the screen class; used here for the stamp book.
     */
    public static void openScreen(ShopSearchFragment fragment, Class screenClass) {
        fragment.openModal(screenClass);
    }

    public static void setLoading(ShopSearchFragment fragment, boolean visible) {
        fragment.setLoadingVisible(visible);
    }

    /**
     * Each of these six show methods forwards the message to showAlertDialog, so every check-in,
     * follow and unfollow outcome uses the same alert.
     */
    public static void showCheckInError(ShopSearchFragment fragment, String message) {
        fragment.showAlertDialog(message);
    }

    public static void showCheckInFailure(ShopSearchFragment fragment, String message) {
        fragment.showAlertDialog(message);
    }

    public static void showFollowError(ShopSearchFragment fragment, String message) {
        fragment.showAlertDialog(message);
    }

    public static void showFollowFailure(ShopSearchFragment fragment, String message) {
        fragment.showAlertDialog(message);
    }

    public static void showUnfollowError(ShopSearchFragment fragment, String message) {
        fragment.showAlertDialog(message);
    }

    public static void showUnfollowFailure(ShopSearchFragment fragment, String message) {
        fragment.showAlertDialog(message);
    }

    /**
     * Lets the outside callback classes reach the fragment's own hideKeyboard.
     */
    public static void requestHideKeyboard(ShopSearchFragment fragment) {
        fragment.hideKeyboard();
    }

    /**
     * Always returns true, so back is always handled here: an expanded search view is collapsed
     * and unfocused, otherwise the activity finishes.
     */
    @Override
    public boolean onBackPressed() {
        if(searchView.isIconified() == false) {
            AppUtils.log();
            searchView.setIconified(true);
            searchView.clearFocus();
            return true;
        } else {
            AppUtils.log();
            // 画面を閉じる
            getActivity().finish();
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets two MapBaseFragment flags after super.onCreate, once for each fragment instance.
        useLastLocation = false;
        showErrorOnTimeout = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 画面のルートビューをインフレート
        rootView = inflater.inflate(R.layout.shop_search_fragment, container, false);

        // 検索入力開始時に表示される背景
        shopSearchBackground = (FrameLayout) rootView.findViewById(R.id.shop_search_view_background);

        // The SearchView children are looked up by their internal ids (search_src_text,
        // search_close_btn, search_mag_icon, search_go_btn, search_plate) so their padding, colors
        // and icons can be restyled.
        SearchView view = (SearchView) rootView.findViewById(R.id.shop_search_view);
        searchEditText = (EditText) view.findViewById(R.id.search_src_text);
        searchEditText.setPadding(0, 0, 0, 0);
        searchEditText.setHintTextColor(getContext().getResources().getColor(R.color.gray_item_label));
        searchEditText.setTextColor(getContext().getResources().getColor(R.color.gray500));
        searchEditText.setOnFocusChangeListener(new ShopSearchFocusListener(ShopSearchFragment.this, view));

        ImageView searchViewCloseBtn = (ImageView) view.findViewById(R.id.search_close_btn);
        searchViewCloseBtn.setImageResource(2131231066);
        // The clear icon is captured after its image is set; onQueryTextChange puts back this same
        // drawable when text returns.
        clearIcon = searchViewCloseBtn.getDrawable();
        ImageView searchMagIcon = (ImageView) view.findViewById(R.id.search_mag_icon);
        searchMagIcon.setImageResource(2131231065);
        ImageView searchViewBtn = (ImageView) view.findViewById(R.id.search_go_btn);
        searchViewBtn.setColorFilter(getContext().getResources().getColor(R.color.gray350), PorterDuff.Mode.SRC_ATOP);

        // サーチビューの背景を透明にする
        View searchPlateView = view.findViewById(R.id.search_plate);
        // A transparent plate removes the SearchView's default underline and background.
        searchPlateView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Expanded and not iconified by default, so the text field is always shown. clearFocus
        // below keeps the keyboard from opening when the screen appears.
        view.setIconified(false);
        view.setIconifiedByDefault(false);
        view.setSubmitButtonEnabled(false);
        // SearchViewのヒントテキストを設定
        view.setQueryHint(getResources().getString(R.string.search_keyword_view_hint));

        view.clearFocus();
        view.setOnQueryTextListener(searchQueryListener);
        // The field is set only after the listener is attached, but before any query event can
        // arrive, so searchQueryListener can safely read searchView.
        searchView = view;

        LinearLayout mapLinearLayout = (LinearLayout) rootView.findViewById(R.id.check_in_shop_map);
        ConstraintLayout checkInLayout = (ConstraintLayout)rootView;
        View mapLayout = inflater.inflate(R.layout.map_area, null);
        // Touches on the map container go to ContainerTouchListener together with the root layout.
        mapLayout.findViewById(R.id.touch).setOnTouchListener(new ContainerTouchListener(ShopSearchFragment.this, checkInLayout));

        // The child map fragment is added only when Play services is available. The "MapFragment"
        // tag is how showMap finds it later, so without Play services showMap finds nothing and
        // does nothing.
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            mapLayout.findViewById(R.id.disabled_map).setVisibility(View.GONE);
            MujiMapFragment mapFragment = MujiMapFragment.createWithOptions();
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
            childTransaction.replace(R.id.map_area, mapFragment, "MapFragment");
            childTransaction.commit();
        } else {
            // Without Play services, the placeholder is shown, the map area is hidden and the Play
            // services error dialog opens, with the status also used as the request code.
            mapLayout.findViewById(R.id.disabled_map).setVisibility(View.VISIBLE);
            mapLayout.findViewById(R.id.map_area).setVisibility(View.GONE);
            GooglePlayServicesUtil.getErrorDialog(playServicesStatus, getActivity(), playServicesStatus).show();
        }
        mapLinearLayout.addView(mapLayout);

        checkInShopRecycler = (RecyclerView) rootView.findViewById(R.id.check_in_shop_recycler);

        noCheckInShopText = (TextView) rootView.findViewById(R.id.check_in_no_shop);

        aboutCheckInShopText = (TextView) rootView.findViewById(R.id.about_check_in_shop);
        // OR-ing the underline flag keeps the paint flags already set on the text.
        aboutCheckInShopText.setPaintFlags(aboutCheckInShopText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        stampBookText = (TextView) rootView.findViewById(R.id.stamp_book);
        stampBookText.setPaintFlags(stampBookText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        neighborhoodButton = (AppCompatButton) rootView.findViewById(R.id.find_shop_neighborhood_button);
        prefecturesButton = (AppCompatButton) rootView.findViewById(R.id.find_shop_prefectures_button);

        // フォローしている店舗
        followingShopArea = (ConstraintLayout) rootView.findViewById(R.id.following_shop_area);
        followingShopButton = (AppCompatButton) rootView.findViewById(R.id.following_shop_button);
        followingShopRecycler = (RecyclerView) rootView.findViewById(R.id.following_shop_recycler);

        // Touches on the dimmed background behind an active search go to ShopSearchTouchListener.
        shopSearchBackground.setOnTouchListener(new ShopSearchTouchListener(ShopSearchFragment.this));

        // おすすめの店舗
        recommendShopRecycler = (RecyclerView) rootView.findViewById(R.id.follow_shop_recommend_recycler);
        recommendNoShopText = (TextView) rootView.findViewById(R.id.follow_shop_recommend_no_shop);

        // 周辺の店舗
        nearShopRecycler = (RecyclerView) rootView.findViewById(R.id.follow_shop_near_recycler);
        nearNoShopText = (TextView) rootView.findViewById(R.id.follow_shop_near_no_shop);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This link uses the non-dev corporate domain with false for buildUrl's third argument,
        // while the three buttons below use the regular domain with true.
        aboutCheckInShopText.setOnClickListener(
            new ShopSearchWebLinkClickListener(ShopSearchFragment.this, AppUtils.buildUrl(
                    getContext().getString(R.string.url_corporate_domain_non_dev),
                    getContext().getString(R.string.web_url_about_check_in_shop),
                false
            ))
        );

        // The debounced click opens the stamp book as a modal and marks that this screen was left.
        stampBookText.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                openScreen(ShopSearchFragment.this, StampBookFragment.class);
                movedToOtherScreen = true;
            }
        });

        neighborhoodButton.setOnClickListener(new ShopSearchWebLinkClickListener(ShopSearchFragment.this, AppUtils.buildUrl(
                getContext().getString(R.string.url_corporate_domain),
                getContext().getString(R.string.web_url_shop_nearby),
                true
            ))
        );

        prefecturesButton.setOnClickListener(new ShopSearchWebLinkClickListener(ShopSearchFragment.this, AppUtils.buildUrl(
                getContext().getString(R.string.url_corporate_domain),
                getContext().getString(R.string.web_url_find_shop_prefectures),
                true
            ))
        );

        followingShopButton.setOnClickListener(new ShopSearchWebLinkClickListener(ShopSearchFragment.this, AppUtils.buildUrl(
                getContext().getString(R.string.url_corporate_domain),
                getContext().getString(R.string.web_url_following_shop),
                true
            ))
        );

        // The back button lives in the activity layout, so the hosting activity must contain
        // R.id.buttonBack.
        getActivity().findViewById(R.id.buttonBack).setOnClickListener(backButtonListener);
    }

    @Override
    public void onLocationReceived(Location location, boolean hasError) {
        // On a location error the map still gets the location, with my-location turned off, and
        // both lists show their empty state; on success the lists are filled later by the request
        // callbacks.
        if (hasError) {
            // 位置情報の取得に失敗しました
            showAlertDialogWithTitle(getString(R.string.get_location_failed), getString(R.string.get_location_failed_description));
            // Passing true makes onMapReady skip the permission check and disable the my-location
            // layer.
            showMap(location, true);
            setLoadingVisible(false);
            showFavoriteList(null);
            showNearShops(null);
        } else {
            // 近くの店舗を取得するリクエスト
            ShopListRequest nearLoader = new ShopListRequest(getContext());
            // 近くの店舗範囲を設定 [km単位]
            nearLoader.setNearbyParams(location.getLatitude(), location.getLongitude(), 0.6f, "0");
            // The near loader uses a radius of 0.6 (km, per the comment above); its results go to
            // ShopSearchListLoadCallback, which also gets the loader.
            nearLoader.listener = new ShopSearchListLoadCallback(this, nearLoader);
            AppUtils.log();
            nearLoader.fetchNextPage();

            ShopListRequest recommendLoader = new ShopListRequest(getContext());
            // A second request on the same coordinates uses a 3 km radius and a count of 0; its
            // results go to ShopSearchDetailLoadCallback.
            recommendLoader.setNearbyParamsWithCount(location.getLatitude(), location.getLongitude(), 3f, "0", 0);
            recommendLoader.listener = new ShopSearchDetailLoadCallback(this, recommendLoader);
            AppUtils.log();
            recommendLoader.fetchNextPage();

            // The map is centred on the location right away, without waiting for either request.
            showMap(location, false);
        }
    }

    @Override
    public void initViews() {

        // Replaces the shared action bar content with this screen's title, its accessibility
        // description and a back button.
        hideActionBarViews();

        setActionBarTitleWithDescription(getString(R.string.shop_search_fragment), getString(R.string.accessibility_shop_search_fragment));

        showBackButton();
    }

    @Override
    public void onResume() {
        Context context = getContext();
        TrackingHelper trackingHelper = new TrackingHelper(context);
        // A page view is tracked on every resume, with empty PaymentParams.
        trackingHelper.trackPage(getActivity(), getString(R.string.page_name_shop_search), new PaymentParams());

        // The spinner stays visible until a location or request callback hides it; on a location
        // error onLocationReceived hides it directly.
        setLoadingVisible(true);

        // お気に入りの店舗を取得
        shopLoader = new FavoriteStoreListRequest(getContext());
        // The listener is attached before refreshFavoriteStores, so the result reaches
        // shopLoaderCallback.
        shopLoader.listener = shopLoaderCallback;
        shopLoader.refreshFavoriteStores();

        // おすすめの店舗を取得
        recommendShopLoader = new OfficialShopListRequest(getActivity());
        // Official-shop results go to ShopSearchRequestCallback.
        recommendShopLoader.listener = new ShopSearchRequestCallback(this);
        recommendShopLoader.fetchNextPage();

        // Both requests are started before super.onResume, and the keyboard is hidden afterwards.
        super.onResume();
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        // The loaders are canceled before super.onDestroy; only the ones the fields hold at that
        // time, which are those created by the last onResume.
        PagedListLoader favoriteLoader = shopLoader;
        if (favoriteLoader != null) {
            favoriteLoader.cancel();
        }
        PagedListLoader officialLoader = recommendShopLoader;
        if (officialLoader != null) {
            officialLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is also set by each click that leaves the screen, so it is true after any stop.
        movedToOtherScreen = true;
    }

    /**
     * ショップ登録・リスト画面の表示。
     *
     * @param shopItems 登録する店のリスト行
     */
    public final void showFavoriteList(List<Shop> shopItems) {
        // Null and empty lists both show the no-shop text.
        if (shopItems == null || shopItems.size() == 0) {
            noCheckInShopText.setVisibility(View.VISIBLE);
            checkInShopRecycler.setVisibility(View.GONE);
        } else {
            noCheckInShopText.setVisibility(View.GONE);
            checkInShopRecycler.setVisibility(View.VISIBLE);
            checkInShopRecycler.setHasFixedSize(true);
            checkInShopRecycler.setNestedScrollingEnabled(false);
            // The divider is added only once, because this method can run again on the same
            // recycler and each call would otherwise stack another divider.
            if (checkInShopRecycler.getItemDecorationCount() == 0) {
                checkInShopRecycler.addItemDecoration(new DividerDecoration(getResources()));
            }
            // A new layout manager and adapter are set on each call; the adapter gets the three
            // check-in listener fields.
            checkInShopRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            CheckInAdapter adapter = new CheckInAdapter(getContext(), shopItems, checkInActionListener, shopItemListener, favoriteActionListener);
            checkInShopRecycler.setAdapter(adapter);
            checkInShopRecycler.getAdapter().notifyDataSetChanged();

            // Markers are drawn from the nearbyShops field, not from the list argument, and only
            // once onMapReady has set googleMap.
            if (googleMap != null && nearbyShops != null && nearbyShops.size() != 0) {
                // One icon descriptor is shared by all markers.
                BitmapDescriptor stampMarkerIcon = BitmapDescriptorFactory.fromResource(2131230924);
                for (Shop nearbyShop : nearbyShops) {
                    // 近くの店舗をマーカーで表示
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(nearbyShop.getLatLng());
                    markerOptions.title(nearbyShop.shopName);
                    markerOptions.icon(stampMarkerIcon);
                    // The tag holds the shop URL, which onInfoWindowClick opens along with the
                    // title.
                    googleMap.addMarker(markerOptions).setTag(nearbyShop.shopUrl);
                }
            }
        }
    }

    /**
     * 近くの店舗リスト画面の表示。
     *
     * @param shops 登録する店のリスト行
     */
    public final void showNearShops(List<Shop> shops) {
        // Uses the same empty-state and divider handling as showFavoriteList.
        if (shops == null || shops.size() == 0) {
            nearNoShopText.setVisibility(View.VISIBLE);
            nearShopRecycler.setVisibility(View.GONE);
        } else {
            nearNoShopText.setVisibility(View.GONE);
            nearShopRecycler.setVisibility(View.VISIBLE);
            nearShopRecycler.setHasFixedSize(true);
            nearShopRecycler.setNestedScrollingEnabled(false);
            if (nearShopRecycler.getItemDecorationCount() == 0) {
                nearShopRecycler.addItemDecoration(new DividerDecoration(getResources()));
            }
            nearShopRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            // The host activity is cast to ModalActivity, so this fragment must run inside one.
            // The adapter gets the three follow listeners and true.
            FollowShopAdapter followShopAdapter = new FollowShopAdapter(getContext(), (ModalActivity) getActivity(), shops,
                    shopClickListener, shopMarkerListener, true, nearShopActionListener);
            nearShopRecycler.setAdapter(followShopAdapter);
            nearShopRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * プログレスバー表示のコントロール。
     *
     * @param visible 表示のON/OFF
     */
    public final void setLoadingVisible(boolean visible) {
        // Uses R.id.loading in rootView, so it can only be called after onCreateView has set
        // rootView.
        rootView.findViewById(R.id.loading).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * マップの表示。
     *
     * @param location マップ中心
     * @param permissionsNotGranted 位置情報を取得できなかった場合 true
     */
    public final void showMap(final Location location, final boolean permissionsNotGranted) {

        // The map child fragment exists only when onCreateView saw Play services available;
        // otherwise this method does nothing.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("MapFragment");
        if (fragment != null) {
            MujiMapFragment mapFragment = (MujiMapFragment) fragment;

            // TalkBack 利用時はヘッダーのタップで地図画面へ遷移できるようにする
            AccessibilityManager am =
                    (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            // With TalkBack-style touch exploration on, the header becomes a button that opens the
            // full map, because the preview map's gestures are turned off below.
            if (am.isEnabled() && am.isTouchExplorationEnabled()) {
                ViewGroup mapHeader = (ConstraintLayout) rootView.findViewById(R.id.shop_search_header_contents);
                mapHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment shopSearchMapFragment = new ShopSearchMapFragment();
                        replaceContentFragment(shopSearchMapFragment);
                        // Marks the screen as left, the same as a tap on the map.
                        movedToOtherScreen = true;
                    }
                });
                mapHeader.setContentDescription(getContext().getString(R.string.accessibility_shop_search_map));
            }

            // Everything below runs only after the map is ready, and googleMap stays null until
            // then; showFavoriteList depends on this before it draws markers.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;

                    if (!permissionsNotGranted) {
                        // The my-location layer needs fine or coarse location permission. If
                        // neither is granted, this returns early, and the camera, info window and
                        // listeners below are not set up.
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission
                                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(getContext(), Manifest.permission
                                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        googleMap.setMyLocationEnabled(true);
                    } else {
                        // When location failed, the layer is turned off without any permission
                        // check.
                        map.setMyLocationEnabled(false);
                    }

                    LatLng camp = new LatLng(location.getLatitude(), location.getLongitude());

                    // The preview is centred on the given location at zoom 14.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(camp)              // 中心点
                            .zoom(14f)                 // ズーム
                            .build();

                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    googleMap.setInfoWindowAdapter(markerInfoWindowAdapter);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    // Every gesture and control is off, so the map is a static preview; a tap
                    // opens ShopSearchMapFragment instead.
                    googleMap.getUiSettings().setScrollGesturesEnabled(false);
                    googleMap.getUiSettings().setZoomGesturesEnabled(false);
                    googleMap.getUiSettings().setRotateGesturesEnabled(false);
                    googleMap.getUiSettings().setTiltGesturesEnabled(false);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    googleMap.getUiSettings().setCompassEnabled(false);
                    googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            Fragment shopSearchMapFragment = new ShopSearchMapFragment();
                            replaceContentFragment(shopSearchMapFragment);
                            movedToOtherScreen = true;
                        }
                    });
                    // Long presses do nothing; marker and info window taps go to this fragment's
                    // own handlers.
                    googleMap.setOnMapLongClickListener(null);
                    googleMap.setOnMarkerClickListener(ShopSearchFragment.this);
                    googleMap.setOnInfoWindowClickListener(ShopSearchFragment.this);
                }
            });
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The title is the shop name and the tag is the shop URL set in showFavoriteList; both go
        // to the web view.
        String title = marker.getTitle();
        String webPageUrl = (String) marker.getTag();
        getContext().startActivity(WebViewActivity.createIntent(getContext(), webPageUrl, title, webPageUrl));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // 選択中のマーカーを再度タップした場合は吹き出しを閉じる
        if (marker.getTitle().equals(selectedMarkerTitle)) {
            // A second tap on the selected marker hides its balloon and clears the selection;
            // returning true stops the map's default marker handling.
            selectedMarkerTitle = null;
            marker.hideInfoWindow();
            return true;
        }
        // A marker is matched by title, so two shops with the same name count as one selection.
        selectedMarkerTitle = marker.getTitle();
        marker.showInfoWindow();
        // Returning false keeps the map's default handling, which moves the camera to the marker
        // and opens its info window.
        return false;
    }

    /**
     * キーボードを閉じる。
     */
    public final void hideKeyboard() {
        // Focus is moved to a dummy view so the search text loses focus before the keyboard is
        // hidden through the root view's window token.
        View dummyView = rootView.findViewById(R.id.dummy_text_view);
        dummyView.setFocusable(true);
        dummyView.setFocusableInTouchMode(true);
        dummyView.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
