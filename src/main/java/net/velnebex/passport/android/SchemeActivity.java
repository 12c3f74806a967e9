/*
 * Receives deep-link URIs and forwards them to the right screen. onCreate sends users without a
 * stored barcode number to SplashActivity, but only when this is the only activity in the task,
 * and closes. Otherwise it starts a VersionCheckRequest with a SchemeCallback for this activity
 * and keeps it in agreementChecker. handleDeepLink picks Splash, the agreement screen or
 * MainActivity from the app state. It copies a shop or product code from the URI query into
 * extras.
 */
package net.velnebex.passport.android;

import app.util.AppUtils;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;


import app.api.request.VersionCheckRequest;
import app.client.core.base.SchemeCallback;

import net.velnebex.passport.android.service.PassportMainService;

public class SchemeActivity extends Activity{

    /**
     * Reads activity.agreementChecker, which onCreate assigns only past the barcode check, so that
     * request must exist first; a null URI finishes without starting anything.
     */
    public static void handleDeepLink(SchemeActivity activity) {
        Uri data = activity.getIntent().getData();
        if (data != null) {
            // The URI host, not its path, selects the deep-link type.
            String path = data.getHost();
            Intent intent;
            // A relaunch from the recent-apps history goes to SplashActivity with a cleared task
            // and carries none of the link's parameters.
            if ((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                intent = new Intent(activity, SplashActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }else {
                boolean hasPassportMainService = false;
                Context context = activity.getApplicationContext();
                ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                // Every running service is checked by class name; whether PassportMainService is
                // among them decides between splash and the later screens.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (PassportMainService.class.getName().equals(service.service.getClassName())) {
                        hasPassportMainService = true;
                    }
                }


                if (hasPassportMainService) {
                    // Note:PassportMainService起動済みの状態
                    boolean agreementRequired = activity.agreementChecker.isTermsOfUseUpdateRequired();

                    if (agreementRequired) {
                        // Note:同意画面への遷移
                        intent = new Intent(activity, AgreementActivity.class);
                        intent.putExtra("forcedAgreement", true);
                        intent.putExtra("needsShowForcedAgreementDialog", true);
                        // The agreement screen is opened in forced mode with whatever
                        // updateTermsOfUse returns as generalList.
                        intent.putExtra("generalList", activity.agreementChecker.updateTermsOfUse());
                    } else {
                        // Note:メイン画面への遷移
                        intent = new Intent(activity, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance
                        // rather than stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                } else {
                    // Note:PassportMainServiceがまだ起動していない場合、スプラッシュへ遷移
                    intent = new Intent(activity, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                if (!TextUtils.isEmpty(path)) {
                    // A host such as shopFollow with shopCode=123 and a countryCode puts both into
                    // extras; an empty shopCode falls through the later checks to the final else
                    // and adds nothing.
                    if (path.endsWith("shopFollow") && !TextUtils.isEmpty(data.getQueryParameter("shopCode"))) {
                        String shopIdString = data.getQueryParameter("shopCode");
                        String countryCode = data.getQueryParameter("countryCode");
                            AppUtils.log();
                        AppUtils.log();
                        intent.putExtra("scheme_shop_code", shopIdString);
                        intent.putExtra("countryCode", countryCode);
                    } else if (path.endsWith("productDetail") && !TextUtils.isEmpty(data.getQueryParameter("janCode"))) {
                        String productCode = data.getQueryParameter("janCode");
                            AppUtils.log();
                        intent.putExtra("scheme_jan_code", productCode);
                    } else if (path.endsWith("frommuji")) {
                        AppUtils.log();
                        // The extra carries an empty string; the host alone decides whether it is
                        // set.
                        intent.putExtra("scheme_from_muji", "");
                    } else {
                        AppUtils.log();
                    }
                } else {
                    AppUtils.log();
                }
            }
            activity.startActivity(intent);
        }
        activity.finish();
    }

    public VersionCheckRequest agreementChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.RunningTaskInfo task = am.getRunningTasks(1).get(0);

        SharedPreferences sharedpre = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as an empty string and takes the not-logged-in path below.
        String barcode = sharedpre.getString("barcodeNo", "");
        String username = barcode;
        if(null != username && !username.equals("")) {
        } else {
            username = "";
        }
        if (username.length() == 0) {
            // 非ログイン情報
            if (task.numActivities == 1) {
                startActivity(new Intent(this, SplashActivity.class));
            }
            finish();
            return;
        }

        // Kept in a field because handleDeepLink reads it back through the activity.
        agreementChecker = new VersionCheckRequest(getApplicationContext(), new SchemeCallback(this));
        agreementChecker.fetchNextPage();
    }
}
