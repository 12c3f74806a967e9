/*
 * Builds the Pinpoint endpoint profile for an account and sends it to the service.
 * buildEndpointProfile takes the targeting client's current endpoint and attaches a device
 * location. It then fills a user profile with string-list attributes read from the Account, the
 * coupon list and the default SharedPreferences, and adds push, restore-setting and OS attributes
 * to the endpoint itself. Finally it sends the profile with updateEndpointProfile. The targeting
 * client is kept in a public field between fetching the endpoint and sending the update.
 */
package app.pinpoint;

import app.util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfileLocation;
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfileUser;

import app.account.support.Gender;
import app.account.support.RestoreSetting;
import app.model.Account;
import app.model.Gift;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.velnebex.passport.android.common.MujiApplication;

import org.json.JSONArray;

public class EndpointProfileBuilder {

    /**
     * Set from the PinpointManager on each build call, so the client that supplied the endpoint is
     * also the one that sends the update at the end.
     */
    public TargetingClient targetingClient;

    public EndpointProfileBuilder() {
    }

    /**
     * Returns the updated endpoint, or null when account is null; in that case neither the manager
     * nor the preferences are touched. arrivalPush and appPush become the RemindPush and
     * CampaignPush attributes, and a null coupons list sends an empty CouponList.
     */
    public EndpointProfile buildEndpointProfile(Context aContext
                                                , PinpointManager pinpointManager
                                                , Account account
                                                , List<Gift> coupons
                                                , boolean arrivalPush
                                                , boolean appPush) {
        if (account
                == null) {
            return null;
        }

        // TargetingClientの呼び出し
        targetingClient = pinpointManager.getTargetingClient();

        // EndpointProfileインスタンスの取得
        final EndpointProfile enpointProfile = targetingClient.currentEndpoint();

        AppUtils.traceStart(aContext);

        // The location object is built from the SDK's own Pinpoint context rather than filled in
        // by this class.
        final EndpointProfileLocation location = new EndpointProfileLocation(pinpointManager.getPinpointContext());
        // Location
        enpointProfile.setLocation(location);

        AppUtils.traceEnd(aContext);
        // UserProfile を構築します
        final EndpointProfileUser user = new EndpointProfileUser();
        {
            // MujiID
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(aContext);
            String key = "barcodeNo";
            String val = pref.getString(key
                                        , "");
            // Keeps the user id non-null, so a missing barcode is sent as an empty string.
            if (val
                    == null || val
                    .equals("")) {
                val = "";
            }
            user.setUserId(val);

            // ProfileNickName
            final ArrayList<String> nickNames = new ArrayList<>();
            // The nickname is sent as it stands, as the single entry of its list.
            nickNames.add(account.nickName);
            user.addUserAttribute("ProfileNickname"
                   , nickNames);

            // ProfileGender
            final ArrayList<String> genders = new ArrayList<>();
            // Maps the gender code so the list always has exactly one entry: "1" becomes Male, "2"
            // becomes Female, and an empty or any other code becomes Unknown. account.gender must
            // not be null, since isEmpty is called on it.
            if (!account.gender.isEmpty()) {
                if (account.gender.equals("1")) {
                    genders.add(Gender.Male.getGenderName());
                } else if (account.gender.equals("2")) {
                    genders.add(Gender.Female.getGenderName());
                } else {
                    genders.add(Gender.Unknown.getGenderName());
                }
            } else {
                genders.add(Gender.Unknown.getGenderName());
            }

            user.addUserAttribute("ProfileGender"
                   , genders);

            // ProfileBirthYear
            // ProfileBirthMonth
            // ProfileBirthDay
            // YYYYMMDD でセット
            final ArrayList<String> birthYear = new ArrayList<>();
            final ArrayList<String> birthMonth = new ArrayList<>();
            final ArrayList<String> birthDay = new ArrayList<>();
            // Expects YYYYMMDD, so "19900115" gives year "1990", month "01" and day "15". A
            // non-empty value shorter than six characters makes substring throw. An empty birthday
            // sends all three attributes as empty lists.
            if (!account.birthday.isEmpty()) {
                birthYear.add(account.birthday.substring(0
                                                         , 4));
                birthMonth.add(account.birthday.substring(4
                                                          , 6));
                birthDay.add(account.birthday.substring(6));

            }
            user.addUserAttribute("ProfileBirthYear"
                   , birthYear);
            user.addUserAttribute("ProfileBirthMonth"
                   , birthMonth);
            user.addUserAttribute("ProfileBirthDay"
                   , birthDay);

            // MileTotal
            final ArrayList<String> mileTotalList = new ArrayList<>();
            // Numeric counts go through String.valueOf because every attribute value here is a
            // list of strings.
            mileTotalList.add(String.valueOf(account.totalMile));
            user.addUserAttribute("MileTotal"
                   , mileTotalList);

            // MilePushStage
            final ArrayList<String> milePushStageList = new ArrayList<>();
            milePushStageList.add(account.milePushStage);
            user.addUserAttribute("MilePushStage"
                   , milePushStageList);

            // CouponList
            final ArrayList<String> couponList = new ArrayList<>();
            // Each gift's code is added in list order, with duplicates kept.
            if (coupons
                    != null) {
                for (final Gift gift : coupons) {
                    couponList.add(gift.giftCode);
                }
            }
            user.addUserAttribute("CouponList"
                   , couponList);

            // UnreadNoticeNormal
            final ArrayList<String> unreadNoticeNormalList = new ArrayList<>();
            unreadNoticeNormalList.add(String.valueOf(account.unreadNotice));
            user.addUserAttribute("UnreadNoticeNormal"
                   , unreadNoticeNormalList);

            // UnreadNoticeImportant
            final ArrayList<String> unreadNoticeImportantList = new ArrayList<>();
            unreadNoticeImportantList.add(String.valueOf(account.unreadImportantNews));
            user.addUserAttribute("UnreadNoticeImportant"
                   , unreadNoticeImportantList);

            // FavoriteArticleList
            final ArrayList<String> favoriteArticleList = new ArrayList<>();
            // Favorites are stored as a JSON array string. If parsing or reading an element fails,
            // the stack trace is printed and the entries read before the failure are still sent.
            // An empty preference sends an empty list.
            final String favorites = PreferenceManager.getDefaultSharedPreferences(aContext)
                    .getString("favoriteArticleList"
                               , "");
            if (!favorites.equals("")) {
                try {
                    final JSONArray array = new JSONArray(favorites);
                    for (int i = 0; i < array.length(); i++) {
                        favoriteArticleList.add(array.getString(i));
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            user.addUserAttribute("FavoriteArticleList"
                   , favoriteArticleList);

            // LastCheckinStoreName
            final ArrayList<String> lastCheckinStoreList = new ArrayList<>();
            val = PreferenceManager.getDefaultSharedPreferences(aContext)
                    .getString("lastCheckInStoreName"
                               , "");
            if (val
                    == null || val
                    .equals("")) {
                val = "";
            }
            // The store name is added only when one is stored, so this attribute may be an empty
            // list, unlike PassportID below, which always has one entry.
            if (!val.isEmpty()) {
                val = PreferenceManager.getDefaultSharedPreferences(aContext)
                        .getString("lastCheckInStoreName"
                                   , "");
                if (val
                        == null || val
                        .equals("")) {
                    val = "";
                }
                lastCheckinStoreList.add(val);
            }
            user.addUserAttribute("LastCheckinStoreName"
                   , lastCheckinStoreList);

            // ItemsInTheCart
            final ArrayList<String> cartList = new ArrayList<>();
            cartList.add(MujiApplication.loggedIn
                         ? "true"
                         : "false");
            user.addUserAttribute("ItemsInTheCart"
                   , cartList);

            // PassportId
            final ArrayList<String> passportIdList = new ArrayList<>();
            // Reads the same barcodeNo preference used for the user id. The list always holds one
            // entry, which is empty when nothing is stored.
            val = PreferenceManager.getDefaultSharedPreferences(aContext)
                    .getString("barcodeNo"
                               , "");
            if (val
                    == null || val
                    .equals("")) {
                val = "";
            }
            passportIdList.add(val);
            user.addUserAttribute("PassportID"
                   , passportIdList);

            // ユーザプロフィールをEndpointプロフィールに設定します
            enpointProfile.setUser(user);
        }
        // プッシュ通知
        {
            // 来店プッシュ
            final List<String> value = Arrays.asList(arrivalPush
                                                     ? "on"
                                                     : "off");
            // The push switches become "on" or "off" attributes on the endpoint itself, not on the
            // user, alongside RestoreSetting and OSversion.
            enpointProfile.addAttribute("RemindPush"
                             , value);

            // アプリプッシュ
            final List<String> value2 = Arrays.asList(appPush ? "on" : "off");
            enpointProfile.addAttribute("CampaignPush"
                             , value2);
        }

        // リストア設定
        final ArrayList<String> restoreSettings = new ArrayList<>();
        // Each linked account adds its RestoreSetting name, and the list follows the order of
        // these checks. An account with none sends an empty list, and one with several sends them
        // all. The creditCardNo, lineUserId and facebookId checks test those fields directly for a
        // non-null, non-empty value.
        if (account.hasEcMailAddress()) {
            restoreSettings.add(RestoreSetting.NetStore.getRestoreSettingName());
        }
        if ((account.creditCardNo
                != null) && (account.creditCardNo.length()
                > 0)) {
            restoreSettings.add(RestoreSetting.MUJICard.getRestoreSettingName());
        }
        if ((account.lineUserId
                != null) && (account.lineUserId.length()
                > 0)) {
            restoreSettings.add(RestoreSetting.Line.getRestoreSettingName());
        }
        if ((account.facebookId
                != null) && (account.facebookId.length()
                > 0)) {
            restoreSettings.add(RestoreSetting.Facebook.getRestoreSettingName());
        }
        if (account.hasTwitterId()) {
            restoreSettings.add(RestoreSetting.Twitter.getRestoreSettingName());
        }
        if (account.hasAppleId()) {
            restoreSettings.add(RestoreSetting.Apple.getRestoreSettingName());
        }
        if (account.hasGoogleId()) {
            restoreSettings.add(RestoreSetting.Google.getRestoreSettingName());
        }

        enpointProfile.addAttribute("RestoreSetting"
                         , restoreSettings);

        // OSVersion
        final ArrayList<String> osSettings = new ArrayList<>();
        // No separator is inserted, so a release of "13" is sent as "Android13".
        osSettings.add(new StringBuilder().append("Android")
                               .append(android.os.Build.VERSION.RELEASE)
                               .toString());
        enpointProfile.addAttribute("OSversion"
                         , osSettings);

        // The client's own attributes and metrics (TargetingClient.addAttribute/addMetric) are
        // already on the profile that currentEndpoint returned.
        final TargetingClient client = this.targetingClient;
        // Runs after every attribute above is set, so one update carries the whole profile, using
        // the client stored in targetingClient earlier in this same call.
        client.updateEndpointProfile(enpointProfile);


        AppUtils.log();
        {
            enpointProfile.getUser();

            // ログ
            AppUtils.log();
            {
                final String locationValue = String.valueOf(enpointProfile.getLocation());
            }
            {
                AppUtils.log();

                final String userId = enpointProfile.getUser().getUserId();
            }
            AppUtils.log();

            enpointProfile.getDemographic();

            // ログ
            AppUtils.log();
            {
                enpointProfile.getAllMetrics();
                AppUtils.log();

                final String buffer = "UserAttribute \uff1a " + user.getUserAttributes();
            }
            {
                AppUtils.log();

                final String buffer =
                        "CustomAttribute \uff1a " + enpointProfile.getAllAttributes();
            }
            AppUtils.log();

        }
        // The returned object is the same profile instance that was passed to
        // updateEndpointProfile.
        return enpointProfile;
    }

}
