/*
 * Holds one user's account profile, copied field by field out of a JSON object by parse, which the
 * constructor runs once. Most values go through the JsonModel getters, so a missing or unreadable
 * key leaves "" for text and 0 for numbers instead of null or an exception. currentGiftMileFrom is
 * the one field that uses -1 for that case. The source object is kept and handed back by toJson.
 * The has* and is* helpers test the parsed fields, and the nested Tier enum maps a stage index to
 * a four-float color.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account extends JsonModel {

    public String nickName;
    public String userIconImage;
    public String officialUserStatus;
    public String country;
    public long totalMile;
    public int totalPoint;
    /**
     * Set to -1 when the key is absent or not a number, so that case can be told apart from a real
     * 0. See parse.
     */
    public long currentGiftMileFrom;
    public long nextGiftMile;
    public int nextGiftPoint;
    public String nearPointExpireDate;
    public int nearPointExpireAmount;
    public String mileExpireDate;
    public String gender;
    public String birthday;
    public String ecMailAddress;
    public String creditCardNo;
    public String mgid;
    public String mid;
    public String lineUserId;
    public String deviceToken;
    public int unreadNotice;
    public String stageName;
    public String stageCode;
    public String nextStageName;
    public String nextStageCode;
    /**
     * These four period fields come from the nested mile_period object, not from top-level keys.
     * They stay null on a first parse, or keep earlier values on a repeat parse, when that object
     * can't be read.
     */
    public String startPeriod;
    public String endPeriod;
    public String lastStartPeriod;
    public String lastEndPeriod;
    public int stageUp;
    public String netstoreId;
    public String adid;
    public int unreadImportantNews;
    /**
     * Raw number from "isUserIconImage". isUserIconImage() treats only 1 as true.
     */
    public int userIconImageFlag;
    public String twitterId;
    public String facebookId;
    public String googleId;
    public String appleId;
    public String milePushStage;
    public String tel;
    public String birthdayStatus;
    public String location;
    /**
     * The exact object passed to parse, not a copy, and toJson returns it. Later changes to that
     * object show through.
     */
    public JSONObject jsonObject;

    public Account(JSONObject object) {
        parse(object);
    }

    @Override
    public void parse(JSONObject data) {
        // Stored first so toJson still has the source even when the mile_period block below fails
        // partway.
        this.jsonObject = data;
        this.nickName = getString(data, "nickName");
        this.userIconImage = getString(data, "userIconImage");
        this.officialUserStatus = getString(data, "officialUserStatus");
        this.country = getString(data, "country");
        this.totalMile = getLong(data, "totalMile");
        this.totalPoint = getInt(data, "totalPoint");
        // Read directly instead of through getLong so the fallback is -1, not 0. For example, a
        // missing key and a value like "abc" both end as -1, while a stored 0 stays 0.
        long currentGiftMileFromValue = -1;
        if (data.has("currentGiftMileFrom")) {
            try {
                currentGiftMileFromValue = data.getLong("currentGiftMileFrom");
            } catch (JSONException e) {
                currentGiftMileFromValue = -1;
            }
        }
        this.currentGiftMileFrom = currentGiftMileFromValue;
        this.nextGiftMile = getLong(data, "nextGiftMile");
        this.nextGiftPoint = getInt(data, "nextGiftPoint");
        this.nearPointExpireDate = getString(data, "nearPointExpireDate");
        this.nearPointExpireAmount = getInt(data, "nearPointExpireAmount");
        this.mileExpireDate = getString(data, "mileExpireDate");
        this.gender = getString(data, "gender");
        this.birthday = getString(data, "birthday");
        this.ecMailAddress = getString(data, "ecMailAddress");
        this.creditCardNo = getString(data, "creditCardNo");
        this.mgid = getString(data, "mgid");
        this.mid = getString(data, "mid");
        // Several JSON keys differ from the field names: lineuserid, device_token, unread_notice,
        // stageCd, nextStageCd, unread_important_news and isUserIconImage. Renaming a field must
        // not change these strings.
        this.lineUserId = getString(data, "lineuserid");
        this.deviceToken = getString(data, "device_token");
        this.unreadNotice = getInt(data, "unread_notice");
        this.stageName = getString(data, "stageName");
        this.stageCode = getString(data, "stageCd");
        this.nextStageName = getString(data, "nextStageName");
        this.nextStageCode = getString(data, "nextStageCd");
        this.stageUp = getInt(data, "stageUp");
        this.netstoreId = getString(data, "netstoreId");
        this.adid = getString(data, "adid");
        this.unreadImportantNews = getInt(data, "unread_important_news");
        this.userIconImageFlag = getInt(data, "isUserIconImage");
        this.twitterId = getString(data, "twitterId");
        this.facebookId = getString(data, "facebookId");
        this.googleId = getString(data, "googleId");
        this.appleId = getString(data, "appleId");
        this.milePushStage = getString(data, "milePushStage");
        this.birthdayStatus = getString(data, "birthdayStatus");
        this.location = getString(data, "location");
        this.tel = getString(data, "tel");

        // Any JSONException in this block is swallowed, for example when mile_period or this_year
        // is missing or is not an object. Assignments made before the failure keep their effect,
        // so the this-year periods can be set while the last-year ones are not.
        try {
            this.startPeriod = getString(data.getJSONObject("mile_period").getJSONObject("this_year"), "start");
            this.endPeriod = getString(data.getJSONObject("mile_period").getJSONObject("this_year"), "end");

            // When last_year is the text "null", the last-year fields are cleared and parsing
            // ends. A JSON null makes getString return "" instead, so control goes on to
            // getJSONObject below, which throws into the empty catch and leaves the last-year
            // fields unassigned.
            String lastYearStatus = getString(data.getJSONObject("mile_period"), "last_year");

            if (lastYearStatus.equals("null")) {
                this.lastStartPeriod = null;
                this.lastEndPeriod = null;
                return;
            }

            this.lastStartPeriod = getString(data.getJSONObject("mile_period").getJSONObject("last_year"), "start");
            this.lastEndPeriod = getString(data.getJSONObject("mile_period").getJSONObject("last_year"), "end");

        } catch (JSONException e) {
        }

    }

    @Override
    public void parseArray(JSONArray arrays) {
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }

    /**
     * Each has* check is true only for a non-null, non-empty value. Because getString turns a
     * missing key into "", an absent id reads as false.
     */
    public boolean hasAppleId(){
        return this.appleId!=null && this.appleId.length()>0;
    }

    public boolean hasGoogleId(){
        return this.googleId!=null && this.googleId.length()>0;
    }
    /** The member id (mgid). */
    public String getMemberId() {
        return mgid;
    }

    public boolean hasEcMailAddress(){
        return this.ecMailAddress!=null && this.ecMailAddress.length()>0;
    }

    public boolean hasTwitterId(){
        return this.twitterId!=null && this.twitterId.length()>0;
    }

    /**
     * Only exactly 1 counts as true. 0, which is also the value when the key is missing, and every
     * other number give false.
     */
    public boolean isUserIconImage() {
        return userIconImageFlag == 1;
    }

    @Override
    public String toString() {
        // Lists every parsed field and then the raw JSON. Some labels follow the JSON keys or
        // other spellings (unread_important_news, isUserIconImage, mStageCode) rather than the
        // field names.
        return "Account{" +
                ", nickName='" + nickName + '\'' +
                ", userIconImage='" + userIconImage + '\'' +
                ", officialUserStatus='" + officialUserStatus + '\'' +
                ", country='" + country + '\'' +
                ", totalMile=" + totalMile +
                ", totalPoint=" + totalPoint +
                ", currentGiftMileFrom=" + currentGiftMileFrom +
                ", nextGiftMile=" + nextGiftMile +
                ", nextGiftPoint=" + nextGiftPoint +
                ", nearPointExpireDate=" + nearPointExpireDate +
                ", nearPointExpireAmount=" + nearPointExpireAmount +
                ", mileExpireDate=" + mileExpireDate +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", ecMailAddress='" + ecMailAddress + '\'' +
                ", creditCardNo='" + creditCardNo + '\'' +
                ", mgid='" + mgid + '\'' +
                ", mid='" + mid + '\'' +
                ", lineuserId='" + lineUserId + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", unreadNotice=" + unreadNotice +
                ", stageName='" + stageName + '\'' +
                ", mStageCode='" + stageCode + '\'' +
                ", nextStageName='" + nextStageName + '\'' +
                ", mNextStageCode='" + nextStageCode + '\'' +
                ", startPeriod='" + startPeriod + '\'' +
                ", endPeriod='" + endPeriod + '\'' +
                ", lastStartPeriod='" + lastStartPeriod + '\'' +
                ", lastEndPeriod='" + lastEndPeriod + '\'' +
                ", mStageUp=" + stageUp +
                ", netstoreId='" + netstoreId + '\'' +
                ", adid='" + adid + '\'' +
                ", unread_important_news='" + unreadImportantNews + '\'' +
                ", isUserIconImage='" + userIconImageFlag + '\'' +
                ", twitterId='" + twitterId + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", googleId='" + googleId + '\'' +
                ", appleId='" + appleId + '\'' +
                ", milePushStage='" + milePushStage + '\'' +
                ", tel='" + tel + '\'' +
                ", birthdayStatus='" + birthdayStatus + '\'' +
                ", location='" + location + '\'' +
                ", mJsonObject=" + jsonObject +
                '}';
    }

    /**
     * Each constant's index equals its declaration position, from 0 for BASE up to 5 for DIAMOND.
     */
    public enum Tier {
        BASE(0),
        BASIC(1),
        SILVER(2),
        GOLD(3),
        PLATINUM(4),
        DIAMOND(5);

        public final int index;

        Tier(int index) {
            this.index = index;
        }

        /**
         * Builds a new four-element array on each call, with components between 0 and 1 chosen by
         * index. Callers may change the returned array without affecting later calls.
         */
        public float[] getOpneGlColor() {
            float[] colors = new float[4];
            switch (index) {
                case 0: //BASE
                    colors[0] = colors[1] = colors[2] = 0.858f;
                    break;
                case 1: //BASIC
                    colors[0] = 0.86f;
                    colors[1] = 0.01f;
                    colors[2] = 0.07f;
                    break;
                case 2: //SILVER
                    colors[0] = colors[1] = 0.682f;
                    colors[2] = 0.733f;
                    break;
                case 3: //GOLD
                    colors[0] = 0.733f;
                    colors[1] = 0.635f;
                    colors[2] = 0.521f;
                    break;
                case 4: //PLATINUM
                    colors[0] = 0.737f;
                    colors[1] = 0.764f;
                    colors[2] = 0.87f;
                    break;
                // DIAMOND (index 5) lands here and gets the same 0.858 values as BASE.
                default:
                    colors[0] = colors[1] = colors[2] = 0.858f;
                    break;
            }
            // The last component is 1.0 for every tier.
            colors[3] = 1.0f;
            return colors;
        }
    }
}
