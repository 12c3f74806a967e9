/*
 * Sets up process-wide state when the app starts and acts as a static hub for app events. Before
 * the base context attaches, it can save the device locale and then wraps the context with the
 * app's locale. onCreate then publishes the instance and context in static fields, builds shared
 * helpers, counts started activities to report foreground and background changes, and starts the
 * Adobe mobile SDK. Components register in the static listener lists and are told of events by
 * refreshAll, resetAll, setLoggedIn and the activity counter.
 */
package net.velnebex.passport.android.common;

import app.util.AppUtils;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;


import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.UserProfile;
import com.google.gson.Gson;

import app.util.AdobeConfigurator;
import app.util.BuildFlavor;
import app.util.HttpClientHolder;
import app.util.ResourceHelper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.velnebex.passport.android.common.lang.entity.LocaleEntity;

/**
 * Application class.
 */
public class MujiApplication extends Application {
    /**
     * Instance.
     */
    public static MujiApplication instance;

    /**
     * Application context.
     */
    public static Context appContext;

    /**
     * Reset listeners.
     */
    public static List<ResetListener> resetListeners = new CopyOnWriteArrayList<>();

    /**
     * Refresh listeners.
     */
    public static List<RefreshListener> refreshListeners = new CopyOnWriteArrayList<>();

    /**
     * Visibility listeners.
     */
    public static List<VisibilityListener> visibilityListeners = new CopyOnWriteArrayList<>();

    /**
     * State listeners.
     */
    public static List<StateListener> stateListeners = new CopyOnWriteArrayList<>();

    /**
     * Configuration state.
     */
    public static boolean configured = false;

    /**
     * Log in status.
     */
    public static boolean loggedIn = false;

    /**
     * Whether the last deep link to a shop or product came without a value.
     */
    public static boolean shopListStatus = false;

    /**
     * Told when shopListStatus is set.
     */
    public static List<ShopListStatusListener> shopListStatusListeners = new CopyOnWriteArrayList<>();

    /**
     * Set to false in onCreate each time the process starts; nothing in this class sets it to
     * true.
     */
    public boolean versionUpRequired;

    /**
     * アプリの可視状態
     */
    public int activityCount = 0;

    public boolean active = true;

    /**
     * Runs before onCreate, so preferences are read through the passed-in base context, because
     * the application's own context is not usable until super.attachBaseContext returns. While
     * "LangSettingFlg" is false, which is its default when missing, the system locale is saved as
     * JSON under "pinpointLocaleInfo". This method never sets the flag, so the snapshot is taken
     * again on every launch until other code sets it.
     */
    @Override
    public void attachBaseContext(Context base) {
        // if first launch for apply locale
        boolean isApplyLocale = PreferenceManager.getDefaultSharedPreferences(base).getBoolean("LangSettingFlg", false);
        if (!isApplyLocale) {
            // save base Locale
            Locale baseLocale = AppUtils.getSystemLocale();
            LocaleEntity localeEntity = new LocaleEntity();
            localeEntity.country = baseLocale.getCountry();
            localeEntity.language = baseLocale.getLanguage();
            localeEntity.variant = baseLocale.getVariant();
            String pinpointLocaleInfo = new Gson().toJson(localeEntity, LocaleEntity.class);
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(base).edit();
            edit.putString("pinpointLocaleInfo", pinpointLocaleInfo);
            // commit writes synchronously, so the locale JSON is stored before the context is
            // attached below.
            edit.commit();
            AppUtils.log();
        }
        // The framework attaches the context returned by AppUtils.applyLocale in place of base.
        super.attachBaseContext(AppUtils.applyLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static references are published before anything else in onCreate runs.
        MujiApplication.instance = this;
        MujiApplication.appContext = getApplicationContext();
        Context context = getApplicationContext();

        ResourceHelper.instance = new ResourceHelper(context);
        HttpClientHolder.instance = new HttpClientHolder();
        // Registered here, before any activity starts, so activityCount sees every start and stop
        // and stays balanced.
        ActivityCounter activityCounter = new ActivityCounter();
        registerActivityLifecycleCallbacks(activityCounter);
        versionUpRequired = false;

        // The SDK is given the application before its extensions register and MobileCore.start
        // runs. Debug logging is turned on whenever the flavor string differs from "production".
        MobileCore.setApplication(this);
        if (!"production".equals(BuildFlavor.PRODUCTION.getFlavor())) {
            MobileCore.setLogLevel(LoggingMode.DEBUG);
        }

        // Each registration throws InvalidInitException when it fails. The catch below swallows
        // it, so startup continues, later extensions are skipped, and the configurator is never
        // installed.
        try {
            // Register Adobe extensions
            Analytics.registerExtension();
            UserProfile.registerExtension();
            Identity.registerExtension();
            Lifecycle.registerExtension();
            Signal.registerExtension();

            MobileCore.start(new AdobeConfigurator(this));
        } catch (Exception e) {
            AppUtils.log();
            AppUtils.log();
            e.getLocalizedMessage();
        }
        AppUtils.applyLocale(appContext);
    }

    /**
     * Refresh all components.
     */
    public static void refreshAll() {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener may register or
        // unregister during its callback without a ConcurrentModificationException. Listeners run
        // in registration order, and an empty list does nothing.
        for (RefreshListener listener : refreshListeners) {
            listener.refresh();
        }
    }

    /**
     * Reset all components.
     */
    public static void resetAll() {
        // Uses the same snapshot iteration as refreshAll, with one reset call for each
        // registration.
        for (ResetListener listener : resetListeners) {
            listener.reset();
        }
    }

    /**
     * Set manager state.
     *
     * @param state Login state.
     */
    public static void setLoggedIn(boolean state) {
        // The flag is stored before listeners are notified, so a listener that reads
        // MujiApplication.loggedIn sees the new state. Listeners are told even when the value did
        // not change.
        loggedIn = state;
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Visibilityイベントリスナー.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Reset listener.
     */
    public interface ResetListener {

        /**
         * On reset.
         */
        void reset();
    }

    /**
     * Refresh listener.
     */
    public interface RefreshListener {

        /**
         * On refresh.
         */
        void refresh();
    }

    /**
     * Shop list status listener.
     */
    public interface ShopListStatusListener {
        void onShopListStatusChanged(boolean isShopListEmpty);
    }

    /**
     * State listener
     */
    public interface StateListener {
        void onStateChanged(boolean loggedIn);
    }

    /**
     * アプリフォアグラウンド・バックグランドイベントを受け取るためのカウンター
     */
    public class ActivityCounter implements Application.ActivityLifecycleCallbacks {

        /**
         * Only started and stopped events affect visibility; the other callbacks exist because the
         * interface requires them.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        /**
         * Counts started activities minus stopped ones. For example, A starts (0 to 1, listeners
         * told visible), B starts on top (2), A stops (1), and B stops (0, listeners told hidden).
         * Moving between the app's own activities therefore reports no background change.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            // The app comes to the foreground with its first started activity.
            if (activityCount == 1) {
                for (VisibilityListener listener : visibilityListeners) {
                    listener.onVisibilityChanged(true);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // ... and goes to the background when its last one stops.
            if (activityCount == 0) {
                for (VisibilityListener listener : visibilityListeners) {
                    listener.onVisibilityChanged(false);
                }
            }
        }


    }
}
