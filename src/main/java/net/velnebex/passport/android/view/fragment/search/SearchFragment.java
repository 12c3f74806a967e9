/*
 * Drives the search screen. Typing into the search view sends the text as a suggestion request,
 * and the response becomes category and SKU rows in a recycler. While there is text, the scan,
 * store header and store search controls are hidden; blank text brings them back. Submitting the
 * text URL-encodes it into a search page URL and hands it to openSuggestDestination, which
 * resolves the page type and navigates to the matching web view with a bundle of arguments. The
 * query field is shared between the text listener and each request's callback, so only responses
 * for the latest text reach suggestCallback. onCreateView must run before the listeners fire,
 * since they read the views it stores in fields.
 */
package net.velnebex.passport.android.view.fragment.search;

import app.util.AppUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;


import app.api.request.ResponseCallback;
import app.api.auth.AuthParams;
import app.voice.SimpleApiRequest;
import app.model.Catalog;
import app.model.CategoryInfo;
import app.model.Reference;
import app.model.Sku;
import app.payment.request.PaymentParams;
import app.cache.RequestParams;
import widget.ui.DebounceClickListener;
import app.shop.suggest.SuggestAdapter;
import app.search.SearchTouchListener;
import app.util.TrackingHelper;
import app.webview.PageType;
import app.text.link.WebViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;
import net.velnebex.passport.android.view.helper.CustomNavHostFragment;

import org.json.JSONObject;

/**
 * Extends the app's base fragment, which supplies the action bar helpers, openCameraScanner and
 * the cameraPermissionGranted flag used below.
 */
public class SearchFragment extends MujiBaseFragment {

    /** The view that allows users to enter a search query. */
    public SearchView searchView;

    /**
     * Text field inside the SearchView, found by the support library's search_src_text id in
     * onCreateView; focus and the keyboard are managed on it.
     */
    public EditText searchEditText;

    /** The text of the query the user has entered. */
    public String query;

    /** Button to start the bar code scanner. */
    public AppCompatButton scanBarcodeButton;

    /** The store header. */
    public ConstraintLayout storeHeader;

    /** Button to go to shop search. */
    public AppCompatButton searchStoreButton;

    /** Drawable of the search view's close button. */
    public Drawable closeButtonDrawable;

    /** Suggestions to be shown when text is entered into the basic search field. */
    public RecyclerView suggestRecycler;

    /**
     * Created in onCreate and replaced with a new client on each non-blank text change;
     * suggestCallback reads this field's context to build URLs, so it must be set before a
     * response arrives.
     */
    public SimpleApiRequest apiClient;

    /** Background view behind the suggestions. */
    public View backgroundView;

    /** The view root for quick access. */
    public View rootView = null;

    /**
     * Called when the user taps on the bar code scan button.
     */
    public View.OnClickListener scanButtonListener = new DebounceClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Clears focus on the search field before the inherited openCameraScanner starts the
            // scanner.
            searchView.clearFocus();
            openCameraScanner();
        }
    };

    /**
     * Back button was tapped.
     */
    public View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap while editing only drops focus from the field; a tap with no focus
            // leaves the screen through the activity's back handling.
            if (searchEditText.isFocused()) {
                searchView.clearFocus();
            } else {
                getActivity().onBackPressed();
            }
        }
    };

    /** Called when the text of the query has changed or is submitted. */
    public SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Every change restores and enables the search icon, whatever the text.
            ImageView v = ((ImageView) searchView.findViewById(R.id.search_button));
            v.setImageResource(R.drawable.icon_search);
            v.setEnabled(true);

            // Stores the latest text; each request's callback compares against this at response
            // time.
            query = newText;
            // Empty text or a single space counts as blank, so " " shows the controls again, while
            // "a" or two spaces starts a request.
            if (!TextUtils.isEmpty(newText) && !newText.equals(" ")) {
                ImageView iv = ((ImageView) searchView.findViewById(R.id.search_close_btn));
                iv.setEnabled(true);
                iv.setImageDrawable(closeButtonDrawable);

                // Hides the scan, store header and store search controls so the suggestion list
                // takes their place.
                scanBarcodeButton.setVisibility(View.GONE);
                storeHeader.setVisibility(View.GONE);
                searchStoreButton.setVisibility(View.GONE);
                suggestRecycler.setVisibility(View.VISIBLE);

                apiClient = new SimpleApiRequest(getContext());

                // Request the suggestions for the entered free word
                SimpleApiRequest request = apiClient;
                // Captures the text this request was made for, so each callback can compare it
                // with query when the response comes back.
                final String requestedText = newText;
                // Responses for text that is no longer current are dropped.
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onErrorCode(int code) {
                        if (requestedText.equals(SearchFragment.this.query)) {
                            suggestCallback.onErrorCode(code);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (requestedText.equals(SearchFragment.this.query)) {
                            suggestCallback.onFailure(message);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (requestedText.equals(SearchFragment.this.query)) {
                            suggestCallback.onSuccess(data);
                        }
                    }
                };
                // Builds the shared request parameters and adds the typed text as
                // selectedFreeWordList.
                RequestParams params = AuthParams.buildCommonParams(request.context);
                params.map.put("selectedFreeWordList", newText);
                // The URL is the corporate domain plus the suggest path; if execute returns an
                // object right away, it goes through the same callback and so through the same
                // staleness check.
                JSONObject result = request.execute(AppUtils.buildUrl(request.context.getString(R.string.url_corporate_domain),
                        request.context.getString(R.string.api_get_suggest_tag)), callback, params, false);
                if (result != null && callback != null) {
                    callback.onSuccess(result);
                }

            } else {
                // Blank text disables and empties the close button and brings back the three
                // controls; the suggestions become INVISIBLE, so they keep their space in the
                // layout.
                ImageView iv = ((ImageView) searchView.findViewById(R.id.search_close_btn));
                iv.setEnabled(false);
                iv.setImageDrawable(null);

                scanBarcodeButton.setVisibility(View.VISIBLE);
                storeHeader.setVisibility(View.VISIBLE);
                searchStoreButton.setVisibility(View.VISIBLE);
                suggestRecycler.setVisibility(View.INVISIBLE);
            }
            // Returning false leaves the SearchView's default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            String webUrl;
            String basicSearchQuery;
            try {
                // The text is UTF-8 URL-encoded into the search page path, so "tea cup" becomes
                // "tea+cup", and the result is appended to the corporate domain.
                basicSearchQuery = URLEncoder.encode(query, "UTF-8");
                String urlSuffix = getString(R.string.web_url_search_suggest, basicSearchQuery);
                webUrl = AppUtils.buildUrl(getString(R.string.url_corporate_domain), urlSuffix, true);
            } catch (UnsupportedEncodingException e) {
                AppUtils.log();
                e.getLocalizedMessage();
                // If encoding fails, a null URL is passed on to openSuggestDestination.
                webUrl = null;
            }
            AppUtils.log();
            // The page type of the built URL decides which web view destination opens.
            openSuggestDestination(SearchFragment.this, webUrl);

            // For an empty submitted query, the editor action listener is installed, so a later
            // Enter or search key only clears focus.
            if (TextUtils.isEmpty(query)) {
                searchEditText.setOnEditorActionListener(editorActionListener);
            }

            // Keeps the search view expanded but drops focus after submitting.
            searchView.setIconified(false);
            searchView.clearFocus();
            // Returning false lets the SearchView also run its default submit handling.
            return false;
        }
    };

    /**
     * Treats the search IME action, or an Enter key-down, as leaving the field: it clears focus
     * and consumes the event, but Shift+Enter is passed on.
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                // The event is null for IME actions sent without a key event, so only a real
                // Shift+Enter falls through to return false.
                if (event == null || !event.isShiftPressed()) {
                    searchView.clearFocus();
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    };

    /**
     * Receives only responses that still match the current text; errors and failures are only
     * logged.
     */
    public ResponseCallback suggestCallback = new ResponseCallback() {

        @Override
        public void onErrorCode(int code) {
            AppUtils.log();
        }

        @Override
        public void onFailure(String message) {
            AppUtils.log();
        }

        @Override
        public void onSuccess(JSONObject data) {
            AppUtils.log();
            // Parses the response into category and SKU lists and turns each entry into one row,
            // so 2 categories and 3 SKUs give 5 rows.
            Catalog catalog = new Catalog(data);
            SimpleApiRequest request = apiClient;
            List<CategoryInfo> categories = catalog.categories;
            List<Sku> skus = catalog.skus;
            final List<Reference> referenceList = new ArrayList<>();
            for (CategoryInfo category : categories) {
                String categoryUrl;
                // A category with no code still gets a row labelled with its name tree, but its
                // URL is null.
                if (!TextUtils.isEmpty(category.categoryCode)) {
                    String urlSuffix = request.context.getString(R.string.web_url_suggest_category, category.categoryCode);
                    categoryUrl = AppUtils.buildUrl(request.context.getString(R.string.url_corporate_domain), urlSuffix,
                            true);
                } else {
                    categoryUrl = null;
                }
                referenceList.add(new Reference(Reference.Kind.CATEGORY.getType(), category.categoryNameTree, categoryUrl));
            }
            // SKU rows always follow all category rows. The response carries no SKU URL, so the
            // product page URL is built from the item code, like the category URL above.
            for (Sku sku : skus) {
                // An empty item code gives a null URL, the same as a category with no code.
                String skuUrl = TextUtils.isEmpty(sku.itemCode) ? null : AppUtils.buildUrl(request.context.getString(R.string.url_corporate_domain),
                        request.context.getString(R.string.web_url_item, sku.itemCode), true);
                referenceList.add(new Reference(Reference.Kind.SKU.getType(), sku.itemSkuName, skuUrl));
            }
            // The layout manager and adapter are replaced on every response, so the list shows
            // only the latest result set.
            suggestRecycler.setHasFixedSize(true);
            suggestRecycler.setNestedScrollingEnabled(true);
            suggestRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

            // Set the adapter
            SuggestAdapter adapter = new SuggestAdapter(getContext(), referenceList, itemClickListener);
            suggestRecycler.setAdapter(adapter);
            suggestRecycler.getAdapter().notifyDataSetChanged();
        }
    };

    /**
     * One handler, built with this fragment, is reused for every adapter created in onSuccess.
     */
    public SuggestAdapter.SuggestCallback itemClickListener = new SuggestCallbackHandler(this);

    /** The suggestion buttons' callback: SuggestClickListener reaches this fragment through it. */
    public static class SuggestCallbackHandler implements SuggestAdapter.SuggestCallback {

        /**
         * The fragment the handler was built for, set once in the constructor.
         */
        public final SearchFragment fragment;

        public SuggestCallbackHandler(SearchFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflates the layout, then restyles the SearchView's inner text field, hint, icons and
        // plate background by the support library's ids.
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        SearchView searchView = (SearchView) rootView.findViewById(R.id.main_search_view);
        searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setPadding(0,0,0,0);
        searchEditText.setHintTextColor(getContext().getResources().getColor(R.color.gray_item_label));
        searchEditText.setTextColor(getContext().getResources().getColor(R.color.gray500));

        ImageView iv = ((ImageView) searchView.findViewById(R.id.search_close_btn));
        iv.setImageResource(R.drawable.searchview_close_main);
        // Keeps the close icon's drawable so it can be restored after blank text clears it.
        closeButtonDrawable = iv.getDrawable();

        ((ImageView) searchView.findViewById(R.id.search_mag_icon))
            .setImageResource(R.drawable.icon_search);
        ((ImageView) searchView.findViewById(R.id.search_go_btn))
            .setColorFilter(getContext().getResources().getColor(R.color.gray350), PorterDuff.Mode.SRC_ATOP);
        searchView.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The view is always expanded and has no submit button, so submission comes from the
        // keyboard action.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getResources().getString(R.string.main_search_view_hint));
        // The listeners read this.searchView rather than this local, so the field is assigned
        // next, before any callback can use it.
        searchView.setOnQueryTextListener(queryTextListener);
        this.searchView = searchView;
        scanBarcodeButton = (AppCompatButton) rootView.findViewById(R.id.scan_barcode_button);
        suggestRecycler = (RecyclerView) rootView.findViewById(R.id.suggest_recycler);
        backgroundView = (View) rootView.findViewById(R.id.background_view);
        storeHeader = (ConstraintLayout) rootView.findViewById(R.id.store_header);
        searchStoreButton = (AppCompatButton) rootView.findViewById(R.id.search_store_button);
        // Opens shop search in a ModalActivity, passing the fragment class as the fragmentClass
        // extra.
        searchStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment.this.searchView.clearFocus();
                Intent intent = new Intent(getActivity(), ModalActivity.class);
                intent.putExtra("fragmentClass", ShopSearchFragment.class);
                getContext().startActivity(intent);
            }
        });

        // The list and the background behind it each get their own touch listener built with this
        // fragment.
        suggestRecycler.setOnTouchListener(new SearchTouchListener(this));
        backgroundView.setOnTouchListener(new SearchTouchListener(this));
        // Limits the field to 128 characters.
        searchEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
        return rootView;
    }

    @Override
    public void onResume() {
        // Records a page view for the search screen on every resume.
        TrackingHelper mainTracker = new TrackingHelper(getContext());
        mainTracker.trackPage(getActivity(), getString(R.string.page_name_search), new PaymentParams());
        super.onResume();
        // If the inherited flag is set, it is cleared and the field stays unfocused; otherwise the
        // field takes focus and the keyboard is forced open.
        if (cameraPermissionGranted) {
            cameraPermissionGranted = false;
        } else {
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void initViews() {
        // Sets the action bar for this screen and syncs the close button with query: with null or
        // "" it is disabled and shows no drawable.
        hideActionBarViews();
        showLeftButton();
        setActionBarTitleWithDescription(getString(R.string.search_title), getString(R.string.accessibility_search_title));
        searchView.clearFocus();
        ImageView iv = ((ImageView) searchView.findViewById(R.id.search_close_btn));
        iv.setEnabled(!TextUtils.isEmpty(query));
        iv.setImageDrawable(TextUtils.isEmpty(query) ? null : closeButtonDrawable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the first client so apiClient is non-null before any text change.
        apiClient = new SimpleApiRequest(getContext());

        BottomNavigationView navBar = getActivity().findViewById(R.id.bottom_navigation);
    }

    @Override
    public void onPause() {
        // Drops focus on pause; the keyboard is hidden separately in onStop.
        searchEditText.clearFocus();
        super.onPause();
    }

    @Override
    public void onStop() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the field's window token before the fragment stops.
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        super.onStop();
    }

    /** Navigates to the web view that matches the page type of the given url. */
    public static void openSuggestDestination(SearchFragment fragment, String url) {
        // The activity must be a MainActivity with a CustomNavHostFragment at nav_host_fragment,
        // or these casts fail.
        NavController navController = ((CustomNavHostFragment) fragment.getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
        // Back and close buttons are bound on the activity before any branch navigates.
        int contentType = WebViewUtils.resolvePageType(fragment.getContext(), url);
        ((MainActivity) fragment.getActivity()).bindBackButton();
        ((MainActivity) fragment.getActivity()).bindCloseButton();
        // Each branch copies its arguments from a map into a Bundle and navigates with its own
        // action; product detail passes web_view_url and a null share_title.
        if (PageType.ProductDetail.getType() == contentType) {
            HashMap<String, String> map = new HashMap<>();
            // In every branch a null url throws IllegalArgumentException before any navigation
            // happens.
            if (url == null) {
                throw new IllegalArgumentException("Argument \"web_view_url\" is marked as non-null but was passed a null value.");
            }
            map.put("web_view_url", url);
            map.put("share_title", null);

            Bundle bundle = new Bundle();
            if (map.containsKey("web_view_url")) {
                String webViewUrl = (String) map.get("web_view_url");
                bundle.putString("web_view_url", webViewUrl);
            }
            if (map.containsKey("share_title")) {
                String shareTitle = (String) map.get("share_title");
                bundle.putString("share_title", shareTitle);
            }
            navController.navigate(R.id.action_search_fragment_to_product_detail_web_view, bundle, null);

        } else if (PageType.ProductList.getType() == contentType) {
            // Product list passes only web_view_url.
            HashMap<String, String> map = new HashMap<>();
            if (url == null) {
                throw new IllegalArgumentException("Argument \"web_view_url\" is marked as non-null but was passed a null value.");
            }
            map.put("web_view_url", url);

            Bundle bundle = new Bundle();
            if (map.containsKey("web_view_url")) {
                String webViewUrl = (String) map.get("web_view_url");
                bundle.putString("web_view_url", webViewUrl);
            }
            navController.navigate(R.id.action_search_fragment_to_product_list_web_view, bundle, null);
        } else if (PageType.OtherDetail.getType() == contentType) {
            // Other detail passes the url twice, as web_view_url and as share_url, with a null
            // share_title.
            HashMap<String, String> map = new HashMap<>();
            if (url == null) {
                throw new IllegalArgumentException("Argument \"web_view_url\" is marked as non-null but was passed a null value.");
            }
            map.put("web_view_url", url);
            map.put("share_url", url);
            map.put("share_title", null);
            Bundle bundle = new Bundle();
            if (map.containsKey("web_view_url")) {
                String webViewUrl = (String) map.get("web_view_url");
                bundle.putString("web_view_url", webViewUrl);
            }
            if (map.containsKey("share_title")) {
                String shareTitle = (String) map.get("share_title");
                bundle.putString("share_title", shareTitle);
            }
            if (map.containsKey("share_url")) {
                String shareUrl = (String) map.get("share_url");
                bundle.putString("share_url", shareUrl);
            }
            navController.navigate(R.id.action_search_fragment_to_other_detail_web_view, bundle, null);

        } else if (PageType.OtherList.getType() == contentType) {
            // Other list passes only web_view_url.
            HashMap<String, String> map = new HashMap<>();
            if (url == null) {
                throw new IllegalArgumentException("Argument \"web_view_url\" is marked as non-null but was passed a null value.");
            }
            map.put("web_view_url", url);
            Bundle bundle = new Bundle();
            if (map.containsKey("web_view_url")) {
                String webViewUrl = (String) map.get("web_view_url");
                bundle.putString("web_view_url", webViewUrl);
            }
            navController.navigate(R.id.action_search_fragment_to_other_list_web_view, bundle, null);
        } else {
            // Any other page type falls back to the other-list web view action.
            HashMap<String, String> map = new HashMap<>();
            if (url == null) {
                throw new IllegalArgumentException("Argument \"web_view_url\" is marked as non-null but was passed a null value.");
            }
            map.put("web_view_url", url);
            Bundle bundle = new Bundle();
            if (map.containsKey("web_view_url")) {
                String webViewUrl = (String) map.get("web_view_url");
                bundle.putString("web_view_url", webViewUrl);
            }
            navController.navigate(R.id.action_search_fragment_to_other_list_web_view, bundle, null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button belongs to the activity's layout, so its listener is replaced each time
        // this view is created.
        scanBarcodeButton.setOnClickListener(scanButtonListener);
        getActivity().findViewById(R.id.buttonBack).setOnClickListener(backButtonListener);
    }

}
