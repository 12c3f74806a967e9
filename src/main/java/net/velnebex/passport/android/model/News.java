/*
 * Models one news article, parsed from snake_case JSON. toJson returns the stored source object,
 * and the Parcelable form appends that object after the typed fields. parse gives two fields
 * special defaults: the out-browser flag is true when its key is absent, and the follower count is
 * null when its key is absent. Equality compares only newsId.
 */
package net.velnebex.passport.android.model;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;


import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends JsonModel implements Parcelable{
    public String newsId;
    public String category;
    public String title;
    public String thumbnailImgUrl;
    public String issueDate;
    public String detailImgUrl;
    public String newsText;
    public String linkText;
    public String linkUrl;
    public String closed;
    public String shareUrl;
    public String shopCd;
    public boolean newFlag;
    public String sjan;
    public boolean outBrowserFlag;
    public boolean directViewFlag;
    public boolean clipStatus;
    /**
     * Boxed so that an absent count can be held as null. The parcel cannot hold null in this slot
     * and writes 0 instead.
     */
    public Integer newsFollowerCount;
    public boolean isOptout;
    public String deliveryTypeCode;
    public String articleNewsId;
    
    public JSONObject json;
    /**
     * Reads in the order writeToParcel writes. The follower count comes back through autoboxing,
     * so a count that was null before parceling is 0 afterwards.
     */
    private News(Parcel in) {
        newsId           = in.readString();
        category         = in.readString();
        title            = in.readString();
        thumbnailImgUrl  = in.readString();
        issueDate        = in.readString();
        detailImgUrl     = in.readString();
        newsText         = in.readString();
        linkText         = in.readString();
        linkUrl          = in.readString();
        closed           = in.readString();
        shareUrl         = in.readString();
        shopCd           = in.readString();
        newFlag          = in.readInt() == 1;
        sjan             = in.readString();
        outBrowserFlag   = in.readInt() == 1;
        directViewFlag   = in.readInt() == 1;
        clipStatus       = in.readInt() == 1;
        newsFollowerCount= in.readInt();
        isOptout         = in.readInt() == 1;
        deliveryTypeCode = in.readString();
        articleNewsId    = in.readString();
        
        // The raw JSON comes last, and a parse failure leaves json null while all typed fields are
        // already set.
        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Only newsId decides equality, so two copies of the same article with a different clip
        // status or follower count are equal.
        return this.newsId.equals(((News)obj).newsId);
    }

    @Override
    public void parseArray(JSONArray array) {

    }

    @Override
    public void parse(JSONObject json) {
        // Stores the source object; toJson returns exactly this, so field edits made after parse
        // are not reflected there.
        this.json = json;
        newsId           = getString(json, "newsid"); 
        category         = getString(json, "category"); 
        title            = getString(json, "title"); 
        thumbnailImgUrl  = getString(json, "thumbnail_img_url"); 
        issueDate        = getString(json, "issue_date"); 
        detailImgUrl     = getString(json, "detail_img_url");
        newsText         = getString(json, "news_text"); 
        linkText         = getString(json, "link_text"); 
        linkUrl          = getString(json, "link_url"); 
        closed           = getString(json, "closed"); 
        shareUrl         = getString(json, "share_url"); 
        shopCd           = getString(json, "shop_cd"); 
        newFlag          = getInt(json, "new_flag") == 1;
        sjan             = getString(json, "sjan");
        // A missing key means true, while a present key is true only for 1: {} gives true and
        // {"out_browser_flag":0} gives false.
        if(json.has("out_browser_flag")) {
            outBrowserFlag   = getInt(json, "out_browser_flag") == 1;
        } else {
            outBrowserFlag = true;
        }
        directViewFlag   = getInt(json, "direct_view_flag") == 1;
        clipStatus		 = getInt(json, "clip_status")==1;
        newsFollowerCount = getInt(json, "news_follower_count");
        isOptout = getInt(json, "is_optout")==1;
        // This later assignment settles the value: null when the key is absent, otherwise the
        // integer from getInt.
        newsFollowerCount = json.has("news_follower_count") ? getInt(json, "news_follower_count") : null;
        deliveryTypeCode = getString(json, "delivery_type_code");
        articleNewsId    = getString(json, "article_newsid");
    }

    public News() {
        
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsId          );
        dest.writeString(category        );
        dest.writeString(title           );
        dest.writeString(thumbnailImgUrl );
        dest.writeString(issueDate       );
        dest.writeString(detailImgUrl    );
        dest.writeString(newsText        );
        dest.writeString(linkText        );
        dest.writeString(linkUrl         );
        dest.writeString(closed          );
        dest.writeString(shareUrl        );
        dest.writeString(shopCd          );
        dest.writeInt(newFlag      ? 1 : 0);
        dest.writeString(sjan            );
        dest.writeInt(outBrowserFlag ? 1 : 0);
        dest.writeInt(directViewFlag ? 1 : 0);
        dest.writeInt(clipStatus ? 1 : 0);
        // Null is written as 0 so the slot always holds one int, matching the single readInt in
        // the private constructor.
        dest.writeInt(newsFollowerCount != null ? newsFollowerCount : 0);
        dest.writeInt(isOptout ? 1 : 0);
        dest.writeString(deliveryTypeCode);
        dest.writeString(articleNewsId);
        
        // Written last because the private constructor reads it last.
        dest.writeString(json.toString());
    }
}
