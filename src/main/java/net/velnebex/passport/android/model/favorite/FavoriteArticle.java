/*
 * Holds one favourite article, read from a JSON object by parse and passed between Android
 * components as a Parcelable. toJson builds a fresh object from the seven fields under the same
 * keys that parse reads, so parse followed by toJson round-trips them. The parcel layout puts the
 * seven strings first and json's text last, and the private Parcel constructor reads them in that
 * order.
 */
package net.velnebex.passport.android.model.favorite;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;


import app.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * お気に入り記事
 *
 */
public class FavoriteArticle extends JsonModel implements Parcelable {

    /** JSONオブジェクト */
    public JSONObject json;
    /** 記事ID */
    public String newsId;
    /** 画像URL */
    public String thumbnailImgUrl;
    /** カテゴリ―名称 */
    public String category;
    /** タイトル */
    public String title;
    /** コンテンツ */
    public String newsText;
    /** リンクURL */
    public String linkUrl;
    /** お気に入り登録日時 */
    public String addDate;

    /**
     * Reached only through CREATOR. It reads the seven strings in the order writeToParcel wrote
     * them, then the JSON text last.
     */
    private FavoriteArticle(Parcel in) {
        newsId = in.readString();
        thumbnailImgUrl = in.readString();
        category = in.readString();
        title = in.readString();
        newsText = in.readString();
        linkUrl = in.readString();
        addDate = in.readString();
        try {
            // A parse failure leaves json null, while the fields already read stay set.
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    @Override
    public void parse(JSONObject json) {
        // Keeps the source object as the fallback that toJson returns if building a new one fails.
        this.json = json;
        newsId = getString(json, "newsid");
        thumbnailImgUrl = getString(json, "thumbnail_img_url");
        category = getString(json, "category");
        title = getString(json, "title");
        newsText = getString(json, "news_text");
        linkUrl = getString(json, "link_url");
        addDate = getString(json, "add_date");
    }

    public FavoriteArticle() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseArray(JSONArray array) {
        // 空実装のまま返す。
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // Android's JSONObject.put removes the key when the value is null, so unset fields are
            // left out of the result rather than written as null.
            json.put("newsid", newsId);
            json.put("thumbnail_img_url", thumbnailImgUrl);
            json.put("category", category);
            json.put("title", title);
            json.put("news_text", newsText);
            json.put("link_url", linkUrl);
            json.put("add_date", addDate);
            return json;
        } catch (JSONException e) {
            // Fallback when put rejects an entry: it returns the object last given to parse, which
            // is null on an instance that was never parsed.
            return this.json;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsId);
        dest.writeString(thumbnailImgUrl);
        dest.writeString(category);
        dest.writeString(title);
        dest.writeString(newsText);
        dest.writeString(linkUrl);
        dest.writeString(addDate);
        // Written last so that the constructor's read order matches. json must already be set,
        // since its text is serialised here.
        dest.writeString(json.toString());
    }

    /**
     * Android calls this to rebuild instances and arrays when unparcelling. It is the only path to
     * the private Parcel constructor.
     */
    public static final Parcelable.Creator<FavoriteArticle> CREATOR = new Parcelable.Creator<FavoriteArticle>() {
        public FavoriteArticle createFromParcel(Parcel in) {
            return new FavoriteArticle(in);
        }

        public FavoriteArticle[] newArray(int size) {
            return new FavoriteArticle[size];
        }
    };
}
