/*
 * Decides from the general master list whether the installed app must be updated and whether new
 * terms of use must be shown. The listening constructor reads the required version from the
 * "config" list, compares it with the installed versionName, stores the verdict in
 * MujiApplication.instance.versionUpRequired and tells the listener. The terms-of-use helpers
 * compare the accepted version and date in default shared preferences with the passport item of
 * the "terms_of_use" list. All lookups read getItems(), not the response JSON.
 */
package app.api.request;

import app.util.AppUtils;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.api.auth.AuthParams;
import app.cache.RequestParams;
import app.model.JsonModel;
import app.util.LocaleConstants;
import app.util.ResourceHelper;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.model.GeneralItem;
import net.velnebex.passport.android.model.GeneralList;
import net.velnebex.passport.android.my.R;

import org.json.JSONObject;

/**
 *
 * Version Request
 *
 */
public class VersionCheckRequest extends PagedListLoader<GeneralList> {

    /**
     * Exactly one method is called per response; errors and failures count as "not required".
     */
    public interface VersionCheckListener {
        void onUpdateNotRequired();
        void onUpdateRequired();
    }

    /**
     * Both arguments are ignored, so every request maps to one key: the general list URL plus a
     * fixed suffix, which differs from the bare URL.
     */
    @Override
    public String buildCacheKey(String url, RequestParams params) {
        return getUrl() + "forVersionCheck";
    }

    /**
     * versionUpRequired is set to true only when the installed versionName is lower than the
     * server's required version. That is when an update is required.
     */
    public VersionCheckRequest(Context context, final VersionCheckListener versionListener) {
        super(context);
        listener = new ListListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // Read from the loader's items rather than from result; an empty or missing value
                // skips the comparison and means no update.
                String version = getRequiredVersion();
                boolean versionUpRequired = false;
                if (!TextUtils.isEmpty(version)) {
                    try {
                        Context appContext = VersionCheckRequest.this.context;
                        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                        String name = packageInfo.versionName;
                        // Splitting on dots turns "2.10.1" into ["2","10","1"]; parts are compared
                        // as numbers, so 10 ranks above 9.
                        String[] v0 = name.split("\\.");
                        String[] v1 = version.split("\\.");
                        versionUpRequired = isVersionLower(v0, v1);
                    } catch (PackageManager.NameNotFoundException e) {
                        AppUtils.log();
                        e.getLocalizedMessage();
                    }
                }
                if (versionUpRequired) {
                    MujiApplication.instance.versionUpRequired = true;
                    if (versionListener != null) {
                        versionListener.onUpdateRequired();
                    }
                } else {
                    MujiApplication.instance.versionUpRequired = false;
                    if (versionListener != null) {
                        versionListener.onUpdateNotRequired();
                    }
                }

            }

            // On a server error or network failure, no update is forced and versionUpRequired keeps
            // its previous value.
            @Override
            public void onError(int resultCode) {
                if (versionListener != null) {
                    versionListener.onUpdateNotRequired();
                }
            }

            @Override
            public void onFailure(PagedListLoader<?> loader) {
                if (versionListener != null) {
                    versionListener.onUpdateNotRequired();
                }
            }
        };
    }

    /**
     * Sets no listener of its own; the lookup helpers still work on whatever items are loaded.
     */
    public VersionCheckRequest(Context context) {
        super(context);
    }

    /**
     * Returns true only when v0 is strictly lower than v1 in its first three numeric parts,
     * checked major, then minor, then patch; parts after the third are ignored. Both arrays need
     * at least three integer parts, or the indexing or parseInt throws, and the caller catches
     * neither. Example: 1.2.3 against 1.3.0 stops at the minor part, 2 < 3, giving true; 1.2.3
     * against 1.2.3 gives false.
     */
    public boolean isVersionLower(String[] v0, String[] v1) {
        int f0 = Integer.parseInt(v0[0]);
        int f1 = Integer.parseInt(v1[0]);
        if (f0 < f1) {
            return true;
        } else if (f1 < f0) {
            return false;
        }

        f0 = Integer.parseInt(v0[1]);
        f1 = Integer.parseInt(v1[1]);
        if (f0 < f1) {
            return true;
        } else if (f1 < f0) {
            return false;
        }

        f0 = Integer.parseInt(v0[2]);
        f1 = Integer.parseInt(v1[2]);
        if (f0 < f1) {
            return true;
        }
        return false;
    }


    /**
     * Reduces the terms list, in place, to the passport item when an update is required and to no
     * items otherwise. Returns null when no "terms_of_use" list is loaded.
     */
    public GeneralList updateTermsOfUse() {
        ArrayList<GeneralItem> termsOfUseList = new ArrayList<>();
        if (isTermsOfUseUpdateRequired()) {
            // Collected into a separate list first, because list.items is cleared below before the
            // refill.
            termsOfUseList.add(findTermsOfUseList().getMujiPassportItem());
        }
        GeneralList list = findTermsOfUseList();
        if (list == null) {
            return null;
        }
        // This changes the list object held in the loader's items, so later lookups see the
        // reduced list too.
        list.items.clear();
        for (GeneralItem item : termsOfUseList) {
            list.items.add(item);
        }
        return list;
    }

    /**
     * First match wins; returns null when no loaded list has the category "terms_of_use".
     */
    public GeneralList findTermsOfUseList() {
        for (GeneralList list : getItems()) {
            if (list.masterCategory.equals("terms_of_use")) {
                return list;
            }
        }
        return null;
    }

    public GeneralList findConfigList() {
        for (GeneralList list : getItems()) {
            if (list.masterCategory.equals("config")) {
                return list;
            }
        }
        return null;
    }

    public String getRequiredVersion() {

        if (findConfigList() == null || findConfigList().items.size() <= 0) {
            return null;
        }
        String result = null;

        for (GeneralItem item : findConfigList().items) {
            // The loop does not stop at a match, so when several items carry the code
            // "requiedversion", the last one's option1 wins.
            if (item.code.equals("requiedversion")) {
                result = item.option1;
            }
        }

        return result;
    }

    /**
     * True only when a stored version and apply date both exist, the passport item has option1 and
     * option2, and either the stored version is below option1 or the stored date is before
     * option2. Example: stored version 3 against option1 4 gives true whatever the dates.
     */
    public boolean isTermsOfUseUpdateRequired() {
        String version = PreferenceManager.getDefaultSharedPreferences(ResourceHelper.instance.context).getString("mujiPassportTermOfUseVersion", "");
        if (version == null || version.equals("")) {
            version = "";
        }
        String applyDate = PreferenceManager.getDefaultSharedPreferences(ResourceHelper.instance.context).getString("mujiPassportTermOfUseApplyDate", "");
        if (applyDate == null || applyDate.equals("")) {
            applyDate = "";
        }

        if (!TextUtils.isEmpty(version)
                && !TextUtils.isEmpty(applyDate)
                && findTermsOfUseList() != null
                && findTermsOfUseList().items.size() > 0) {

            GeneralItem item = findTermsOfUseList().getMujiPassportItem();
            if (item != null) {
                if (TextUtils.isEmpty(item.option1) || TextUtils.isEmpty(item.option2)) {
                    return false;
                }
                try {
                    // Both dates use the yyyyMMdd pattern with the Japan locale; a date in another
                    // form throws ParseException, which is logged and yields false.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", LocaleConstants.JAPAN);
                    int minVersion = Integer.parseInt(item.option1);
                    Date minDate = simpleDateFormat.parse(item.option2);

                    // Versions must be integer strings; a NumberFormatException from parseInt is
                    // not caught here.
                    int currentVersion = Integer.parseInt(version);
                    Date currentDate = simpleDateFormat.parse(applyDate);
                    if (currentVersion < minVersion || currentDate.before(minDate)) {
                        return true;
                    }

                } catch (ParseException ex) {
                    ex.getMessage();
                    AppUtils.log();
                }
            }
        }
        return false;
    }

    @Override
    public JsonModel createItem() {
        return new GeneralList();
    }

    @Override
    public RequestParams createBaseParams() {
        // Uses the same saved auth parameters, list key and URL as LastFetchGeneralListRequest.
        return new AuthParams(context).buildSavedParams();
    }

    @Override
    public String getListKey() {
        return "masterList";
    }

    @Override
    public String getUrl() {
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain), context.getString(R.string.api_get_general_list));
    }
}
