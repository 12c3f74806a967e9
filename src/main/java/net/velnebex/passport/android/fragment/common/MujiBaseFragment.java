/*
 * Base class for the app's screen fragments, holding shared helpers for the host activity's action
 * bar, fragment navigation, modal screens, alert dialogs, camera permission and temporary screen
 * brightness. Subclasses supply initViews, which onActivityCreated calls only in portrait while
 * initOnPortrait is true. The action bar helpers assume an attached activity whose layout has the
 * action bar views: hideActionBarViews hides them all, and the show and set methods then turn on
 * the ones a screen needs. A Handler and a Runnable are shared state:
 * increaseBrightnessTemporarily forces full brightness and schedules the Runnable, which restores
 * the system brightness. A camera permission request from openCameraScanner comes back through
 * onRequestPermissionsResult, which calls openCameraScanner again once the permission is granted.
 */
package net.velnebex.passport.android.fragment.common;

import app.util.AppUtils;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import support.request.RequestFactory;
import app.core.lib.common.NetworkActivity;
import app.api.request.ShoppingCartCallback;
import app.api.request.ShoppingCartStatusRequest;
import app.api.request.AccountApi;
import app.ui.listener.FragmentFinishCallback;
import app.ui.listener.FinishCallback;
import shared.app.base.core.ui.widget.action.bar.ActionBarHelper;
import app.cache.FileCache;
import app.cache.RequestParams;

import java.io.File;
import java.util.List;

import net.velnebex.passport.android.CustomerInformationActivity;
import net.velnebex.passport.android.MainActivity;
import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.StoreFollowActivity;
import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.NetworkAlertDialogFragment;
import net.velnebex.passport.android.fragment.search.product.ScanBarcodeFragment;
import net.velnebex.passport.android.model.News;
import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement initViews; every other member has a working default here.
 */
public abstract class MujiBaseFragment extends Fragment {

    public ActionBarHelper actionBarHelper;

    /* For increasing brightness temporary */
    public Handler handler = new Handler();

    /**
     * Subclasses set this to false when they call initViews themselves instead of letting
     * onActivityCreated do it.
     */
    public boolean initOnPortrait = true;

    /**
     * Set to true only when the camera permission is granted in onRequestPermissionsResult;
     * nothing in this class resets it.
     */
    public boolean cameraPermissionGranted = false;

    public Runnable brightnessResetRunnable = new Runnable() {
        @Override
        public void run() {
            // The Runnable can fire up to a minute after it is posted, so it does nothing if the
            // fragment has been detached by then.
            if (getActivity() == null) {
                return;
            }

            WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
            // BRIGHTNESS_OVERRIDE_NONE drops the window's override, so the screen goes back to the
            // user's system brightness.
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getActivity().getWindow().setAttributes(layout);
        }
    };

    /***********************
     * Abstracts
     ***********************/
    public abstract void initViews();

    public void onInitHook() {}

    public void onResultReceived(int requestCode, int resultCode, Intent data) {}

    /**
     * Does nothing once the fragment is detached. The file cache is prepared before the request
     * starts, and the result reaches listener through a FinishCallback bound to fragment.
     */
    public static void requestWithCallback(final MujiBaseFragment fragment, final AccountApi.FinishListener listener) {
        if (fragment.getActivity() == null) {
            return;
        }
        FileCache.clearAll(fragment.getActivity(), true);

        final AccountApi requester = new AccountApi(fragment.getActivity());
        requester.fetchAccountInfo(new FinishCallback(fragment, listener), false);
    }

    /**
     * Clears the stored auto-login date when the message contains the web login error.
     *
     * @param context
     * @param target
     */
    public void clearAutoLoginOnError(Context context, String target) {
        // Matches by substring against the localized error text, and only removes the stored date
        // when the message contains it.
        if (context != null && target.contains(context.getResources().getString(R.string.web_login_error))) {
            // Writes to the default preferences of the application context, not the passed
            // context.
            Context passContext = MujiApplication.appContext;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(passContext);
            SharedPreferences.Editor editor = prefs.edit();
            // Putting null removes the key, and commit writes the change synchronously before
            // returning.
            editor.putString("last_date_auto_login", null);
            editor.commit();
        }
    }

    /**
     * Whether the server requires a newer version of the app than the installed one.
     */
    public boolean isVersionUpRequired() {
        // A detached fragment reports false instead of throwing.
        if (getActivity() == null) {
            return false;
        }
        // The cast requires the host's Application to be MujiApplication; the flag itself is set
        // elsewhere.
        MujiApplication app = (MujiApplication) getActivity().getApplication();
        return app.versionUpRequired;
    }

    public void replaceContentFragment(Fragment fragment) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        // Locking the drawer closed keeps it from being swiped open while a pushed screen is
        // shown.
        final DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The left action bar button gives way to the back button while the pushed fragment is on
        // screen.
        getActivity().findViewById(R.id.actionbar_left_button).setVisibility(View.GONE);
        getActivity().findViewById(R.id.buttonBack).setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, fragment, null);
        // TRANSIT_FRAGMENT_OPEN makes onCreateAnimation choose the slide-in-right and
        // slide-out-left animations.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Adding to the back stack lets the back key pop back to the replaced fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void replaceContentFragmentWithTag(Fragment fragment, String tag) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        final DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        getActivity().findViewById(R.id.actionbar_left_button).setVisibility(View.GONE);
        getActivity().findViewById(R.id.buttonBack).setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same tag names the fragment and its back-stack entry, so it can be found by tag or
        // popped by name.
        transaction.replace(R.id.content, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public List<News> removeDuplicateNews(List<News> changes) {

        // The bound is read again on every pass, so it shrinks as duplicates are removed. The
        // first entry of each id is kept; for example, ids app_n_X, X, app_w_Y: with i at 0 the
        // target is X, j at 2 gives Y, j at 1 gives X and is removed, leaving app_n_X and app_w_Y.
        for (int i = 0; i < changes.size() - 1; i++) {
            String target;

            /* Strip the app_n_ / app_w_ prefix before comparing */
            if (changes.get(i).newsId.startsWith("app_n_") || changes.get(i).newsId.startsWith("app_w_")) {
                // Both prefixes are six characters long, so substring(6) leaves the bare id.
                target = changes.get(i).newsId.substring(6);
            } else {
                target = changes.get(i).newsId;
            }

            // Walking j down from the end keeps the lower indices still to be checked valid after
            // a removal.
            for (int j = changes.size() - 1; j > i; j--) {
                String base;
                if (changes.get(j).newsId.startsWith("app_n_") || changes.get(j).newsId.startsWith("app_w_")) {
                    base = changes.get(j).newsId.substring(6);
                } else {
                    base = changes.get(j).newsId;
                }
                if (target.equals(base)) {
                    String newsId = changes.get(j).newsId;
                    AppUtils.log();
                    /* Duplicated pattern */
                    changes.remove(j);
                }
            }

        }
        return changes;
    }

    public void showNetworkAlertIfMissing(String cacheKey) {
        if (getActivity() == null) {
            return;
        }

        String filePath = FileCache.getCachePath(getActivity(), cacheKey, FileCache.CacheType.API);
        boolean needAlertForBanner = true;
        // The alert is shown only when no cached API response file exists for cacheKey, so a
        // screen that has cached content stays quiet.
        if (filePath != null) {
            File fp = new File(filePath);
            if (fp.exists()) {
                needAlertForBanner = false;
            }
        }
        if (needAlertForBanner) {
            // The isAdded check keeps the dialog from going to a fragment manager that is gone
            // once the fragment is detached.
            if (this.isAdded()) {
                NetworkAlertDialogFragment dialog = NetworkAlertDialogFragment.newInstance(this, -100, -1);
                dialog.display(getFragmentManager());
            }
        }

    }

    public void showAlertDialog(String message) {
        // All three branches show the same dialog on the host's support fragment manager; any
        // other host must be a NetworkActivity for the last cast to succeed.
        if (getActivity() != null
                && getActivity() instanceof StoreFollowActivity) {
            StoreFollowActivity act = (StoreFollowActivity) this.getActivity();
            AlertDialogFragment dialog = AlertDialogFragment.createWithMessage(message);
            dialog.display(act.getSupportFragmentManager());
        } else if (getActivity() != null
                && getActivity() instanceof CustomerInformationActivity) {
            CustomerInformationActivity act = (CustomerInformationActivity) this.getActivity();
            AlertDialogFragment dialog = AlertDialogFragment.createWithMessage(message);
            dialog.display(act.getSupportFragmentManager());
        } else if (getActivity() != null) {
            NetworkActivity act = (NetworkActivity) this.getActivity();
            AlertDialogFragment dialog = AlertDialogFragment.createWithMessage(message);
            dialog.display(act.getSupportFragmentManager());
        }

    }

    public void showAlertDialogWithTitle(String title, String message) {
        if (getActivity() != null) {
            // Unlike showAlertDialog, this always casts the host to NetworkActivity.
            NetworkActivity act = (NetworkActivity) this.getActivity();
            AlertDialogFragment dialog = AlertDialogFragment.createWithTitle(title, message);
            dialog.display(act.getSupportFragmentManager());
        }
    }

    public void openFragment(Fragment fragment, Bundle arguments, Fragment targetFragment, Integer requestCode) {
        // Inside ModalActivity the fragment replaces the content in place, taking the arguments
        // and, when both are given, the target fragment and request code.
        if (getActivity() != null && getActivity() instanceof ModalActivity) {
            fragment.setArguments(arguments);

            if (targetFragment != null && requestCode != null) {
                fragment.setTargetFragment(targetFragment, requestCode);
            }
            replaceContentFragment(fragment);
        } else {
            // Outside a modal, a new ModalActivity is started with the fragment class, and
            // targetFragment is not used. With a request code it is started from the activity, so
            // the result goes to the activity's onActivityResult rather than to this fragment's.
            if (requestCode != null) {
                Intent intent = new Intent(getActivity(), ModalActivity.class);
                intent.putExtra("fragmentClass", fragment.getClass());
                intent.putExtras(arguments);
                getActivity().startActivityForResult(intent, requestCode);
            } else {
                openModalWithArguments(fragment.getClass(), arguments);
            }
        }

    }

    public void enableGcmAndRegister(final AccountApi.FinishListener listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // The preference is committed before the request, so userGCM stays true even if the device
        // token update fails.
        editor.putBoolean("userGCM", true);
        editor.commit();
        AccountApi requester = new AccountApi(getActivity());
        requester.updateAccountWithDeviceToken(true, new FragmentFinishCallback(this, listener));
    }

    public void updateCartIcon() {
        if (!this.isAdded()) {
            return;
        }

        ImageButton cartButton = (ImageButton) getActivity().findViewById(R.id.actionbar_cart_button);
        // The icon reflects MujiApplication.loggedIn, which onActivityResult sets from the cached
        // cart status.
        cartButton.setImageResource(MujiApplication.loggedIn ? R.drawable.ic_shopping_cart2 : R.drawable.ic_shopping_cart2_inactive);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 refreshes the cart status: the cached result is applied at once, then a
        // new request is sent.
        if (requestCode == 100) {
            ShoppingCartStatusRequest checker = new ShoppingCartStatusRequest(getContext());
            Context context = checker.context;
            if (context != null) {
                String url = AppUtils.buildUrl(context.getString(R.string.url_corporate_domain),
                        checker.context.getString(R.string.api_has_shopping_cart));
                RequestParams params = RequestFactory.createParams(checker.context);

                /* Apply the cached result first, then refresh it */
                JSONObject object = checker.readCachedJson(checker.buildCacheKey(url, params));
                // Missing cache, a missing key, a false value or a parse error all leave this
                // false. For example, a cached {"hasShoppingCart":true} gives true and any other
                // case gives false.
                boolean hasShoppingCart = false;
                if (object != null) {
                    try {
                        if (object.has("hasShoppingCart") && object.getBoolean("hasShoppingCart")) {
                            hasShoppingCart = true;
                        }
                    } catch (JSONException e) {
                        AppUtils.log();
                        e.getLocalizedMessage();
                    }
                }
                MujiApplication.setLoggedIn(hasShoppingCart);
                // ShoppingCartCallback handles the fresh response; the cached value set above is
                // in effect until it arrives.
                checker.execute(url, new ShoppingCartCallback(checker), params, true);
            }
        }
    }

    /**
     * Handles the camera permission result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 120 is the request code that openCameraScanner passes to requestPermissions.
            case 120:
                // permissions and grantResults are parallel arrays; only the CAMERA entry is acted
                // on.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    switch (permission) {
                        case Manifest.permission.CAMERA: {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                cameraPermissionGranted = true;
                                // Calling the scanner again now passes its permission check and
                                // launches the scan screen.
                                openCameraScanner();
                            } else {
                                showAlertDialog(getString(R.string.error_camera_permission));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
        }
    }

    public void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback means the removal runs without this method learning when it finishes.
        cookieManager.removeAllCookies(null);
    }

    public void resetBrightnessLater() {
        // Posts the reset to run at once without cancelling a pending delayed reset, which then
        // runs again later and has no further effect.
        handler.post(brightnessResetRunnable);
    }

    public void openCameraScanner() {
        PackageManager pm = getContext().getPackageManager();
        // Devices without a camera get an alert and no permission request.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            showAlertDialog(getString(R.string.error_camera_not_have));
            return;
        }

        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back through onRequestPermissionsResult with code 120.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 120);
            return;
        }

        Intent intent = new Intent(getActivity(), ModalActivity.class);
        intent.putExtra("fragmentClass", ScanBarcodeFragment.class);
        // Started from the fragment, so the result returns to this fragment's onActivityResult
        // with code 1, which this base class ignores.
        startActivityForResult(intent, 1);
    }

    public void showBackButton() {
        ImageButton backButton;

        backButton = ((ImageButton) getActivity().findViewById(R.id.buttonBack));
        backButton.setVisibility(View.VISIBLE);
        backButton.setContentDescription(getString(R.string.accessibility_actionbar_btn_back));
    }

    public void showCloseButton() {
        ImageButton closeButton = (ImageButton) getActivity().findViewById(R.id.actionbar_close_button);
        closeButton.setImageResource(R.drawable.ic_cross);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setContentDescription(getString(R.string.accessibility_actionbar_btn_close));
    }

    public void showLeftButton() {
        ImageButton leftButton = (ImageButton) getActivity().findViewById(R.id.actionbar_left_button);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setActionBarTitle(String title) {
        // getDimension returns pixels, which is why setActionBarContent sets the text size in
        // COMPLEX_UNIT_PX.
        setActionBarContent(title, title, getResources().getDimension(R.dimen.textsize_actionbar_title));
    }

    public void setActionBarTitleWithDescription(String title, String description) {
        setActionBarContent(title, description, getResources().getDimension(R.dimen.textsize_actionbar_title));
    }

    public void setActionBarContent(String title, String description, float textSize) {
        // A null or empty title shows the tappable logo instead of title text.
        if (title == null || title.isEmpty()) {
            ImageView logo = (ImageView) getActivity().findViewById(R.id.actionbar_logo);
            logo.setVisibility(View.VISIBLE);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the logo does nothing when the host is already MainActivity.
                    if (getActivity() instanceof MainActivity) {
                        // do nothing
                    } else {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and
                        // closes the activities above it instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
            });
        } else {
            TextView titleText = (TextView) getActivity().findViewById(R.id.actionbar_main_title);
            titleText.setText(title);
            titleText.setContentDescription(description);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public void showShareButton(String title, String description) {
        ImageButton shareButton;

        /* When the cart button is shown */
        if (((ImageButton) getActivity().findViewById(R.id.actionbar_cart_button)).getVisibility() == View.VISIBLE) {
            // When the cart button is visible, the share button takes the second right slot so the
            // two do not overlap.
            shareButton = ((ImageButton) getActivity().findViewById(R.id.actionbar_right_button2));
        } else {
            shareButton = ((ImageButton) getActivity().findViewById(R.id.actionbar_right_button));
        }

        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_share);
        shareButton.setContentDescription(getString(R.string.accessibility_actionbar_btn_share));

        // A non-empty title is joined to the description by RequestFactory.concat with a newline
        // between; otherwise only the description is shared.
        final String shareText = (!TextUtils.isEmpty(title)) ? RequestFactory.concat(title, "\n", description) : description;

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                Intent intent = new ShareCompat.IntentBuilder(activity)
                        .setText(shareText)
                        .setType("text/plain").getIntent();
                // A null chooser title leaves the system's default chooser heading.
                activity.startActivity(Intent.createChooser(intent, null));
            }
        });
    }

    public void openModal(Class<?> fragment) {
        Intent intent = new Intent(getActivity(), ModalActivity.class);
        // ModalActivity receives the fragment class to show under the fragmentClass extra.
        intent.putExtra("fragmentClass", fragment);
        startActivity(intent);
    }

    public void openModalWithArguments(Class<?> fragmentClass, Bundle arguments) {
        Intent intent = new Intent(getActivity(), ModalActivity.class);
        intent.putExtra("fragmentClass", fragmentClass);
        intent.putExtras(arguments);
        startActivity(intent);
    }

    /**
     * Increase brightness temporarily
     */
    public void increaseBrightnessTemporarily() {
        // Cancelling the pending reset first means repeated calls restart the full timer instead
        // of dimming early.
        handler.removeCallbacks(brightnessResetRunnable);

        WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
        layout.screenBrightness = 1.0F;
        getActivity().getWindow().setAttributes(layout);

        // 60 * 1000 ms keeps full brightness for one minute before brightnessResetRunnable
        // restores the system setting.
        handler.postDelayed(brightnessResetRunnable, 60 * 1000);
    }

    /**
     * Management of ActionBar
     */
    public void setupShareActionBarTitled(String titleText, String description) {
        // hideActionBarViews also hides the cart button, so the share button always lands on
        // actionbar_right_button here. An empty title shares description alone.
        hideActionBarViews();
        if (!TextUtils.isEmpty(titleText)) {
            setActionBarTitle(titleText);
        }
        showBackButton();
        showShareButton(titleText, description);
        showCloseButton();
    }

    public void resetActionBarLayout() {
        // Same steps as resetActionBar: back and close buttons only.
        hideActionBarViews();
        showBackButton();
        showCloseButton();
    }

    public void setupShareActionBarWithText(String text, String description) {
        hideActionBarViews();
        showBackButton();
        // No title is shown and only the description is shared; the text argument is not used.
        showShareButton(null, description);
        showCloseButton();
    }

    public void resetActionBar() {
        hideActionBarViews();
        showBackButton();
        showCloseButton();
    }

    /**
     * Hides all nine action bar views so the caller can show only the ones it needs; every one of
     * these ids must exist in the host layout.
     */
    public void hideActionBarViews() {
        ((ImageView) getActivity().findViewById(R.id.actionbar_logo)).setVisibility(View.GONE);
        ((TextView) getActivity().findViewById(R.id.actionbar_main_title)).setVisibility(View.GONE);
        ((ImageButton) getActivity().findViewById(R.id.actionbar_right_button)).setVisibility(View.GONE);
        ((ImageButton) getActivity().findViewById(R.id.actionbar_right_button2)).setVisibility(View.GONE);
        ((TextView) getActivity().findViewById(R.id.actionbar_right_text)).setVisibility(View.GONE);
        ((ImageButton) getActivity().findViewById(R.id.actionbar_left_button)).setVisibility(View.GONE);
        ((ImageButton) getActivity().findViewById(R.id.buttonBack)).setVisibility(View.GONE);
        ((ImageButton) getActivity().findViewById(R.id.actionbar_cart_button)).setVisibility(View.GONE);
        ((ImageButton) getActivity().findViewById(R.id.actionbar_close_button)).setVisibility(View.GONE);
    }

    /*******************************
     * LifeCycle of Fragment
     ********************************/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are initialized here only in portrait and when enabled
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && initOnPortrait) {
            initViews();
        }
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Hide the soft keyboard before the transition
        if (getView() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Open transitions slide the new fragment in from the right and the old one out to the
        // left; close transitions reverse both directions.
        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                if (enter) {
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                } else {
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
                }
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                if (enter) {
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
                } else {
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
                }
            case FragmentTransaction.TRANSIT_NONE:
            default:
                // Transitions other than open and close fall back to the default animation.
                return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }


}
