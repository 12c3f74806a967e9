/*
 * Holds everything needed to build the shopping page from one JSON response: ten lists of
 * categories, services, notices, articles, banners, free-area entries, advertisements and
 * search-result products, plus the source JSONObject. parseJson reads each list from its array key
 * and hands every element to that item type's own parse. The object travels in two forms: as a
 * Parcel, where the JSON text comes first and then the ten lists in a fixed order, and through
 * Java serialization, where only the JSON text is written and readObject rebuilds the lists by
 * parsing it again.
 */
package net.velnebex.passport.android.model.shopping;

import app.util.AppUtils;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.JsonModel;

import app.shop.catalog.ItemCategory;
import app.shop.catalog.ServiceInfo;


import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingPageInfo extends JsonModel implements Serializable, Parcelable{

    /**
     * The response object; parseJson stores it first, and it is the only state written by Java
     * serialization.
     */
    public JSONObject json;
    // カテゴリ一覧
    public List<ItemCategory> categories;
    // サービス一覧
    public List<ServiceInfo> services;
    // メンテナンスメッセージ
    public List<MaintenanceMessage> maintenanceMessages;
    // 特集記事
    public List<SpecialArticle> specialArticles;
    // メインメニューエリア
    public List<MenuBanner> menuBanners;
    // フリー編集エリア1
    public List<FreeEditerArea> freeArea1;
    // フリー編集エリア2
    public List<FreeEditerArea> freeArea2;
    // フリー編集エリア3
    public List<FreeEditerArea> freeArea3;
    // サービス広告
    public List<ServiceAdvertising> serviceAdvertising;
    // 検索結果商品一覧
    public List<SearchResultProductList> searchResultProducts;

    // Only the raw JSON string is serialized (see writeObject); the lists are rebuilt from it.
    private static final ObjectStreamField[] serialPersistentFields = {};


    /**
     * コンストラクタ
     */
    public ShoppingPageInfo(JSONObject jsonObject) {
        // A JSONException, such as from an array element that isn't a JSON object, is caught here
        // after AppUtils.log(). json and the lists read before the failing one keep their values,
        // the failing list holds the elements parsed so far, and later lists stay null.
        try {
            parseJson(jsonObject);
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }
    }

    /**
     * コンストラクタ ※Parcelから復元する
     */
    public ShoppingPageInfo(Parcel parcel) {

        // Read in the order writeToParcel writes: the JSON text, then the ten lists. A JSON parse
        // failure leaves json null but reading goes on.
        try {
            json = new JSONObject(parcel.readString());
        } catch (JSONException e) {
            AppUtils.log();
            e.getLocalizedMessage();
        }

        // カテゴリ
        categories = new ArrayList<ItemCategory>();
        // readList adds into an existing list, so each list is created empty first; the element
        // class's loader lets the Parcel recreate those objects.
        parcel.readList(categories, ItemCategory.class.getClassLoader());
        // サービス
        services = new ArrayList<ServiceInfo>();
        parcel.readList(services, ServiceInfo.class.getClassLoader());
        // メンテナンスメッセージ
        maintenanceMessages = new ArrayList<MaintenanceMessage>();
        parcel.readList(maintenanceMessages, MaintenanceMessage.class.getClassLoader());
        // 特集記事
        specialArticles = new ArrayList<SpecialArticle>();
        parcel.readList(specialArticles, SpecialArticle.class.getClassLoader());
        // メインメニューエリア
        menuBanners = new ArrayList<MenuBanner>();
        parcel.readList(menuBanners, MenuBanner.class.getClassLoader());
        // フリー編集エリア1
        freeArea1 = new ArrayList<FreeEditerArea>();
        parcel.readList(freeArea1, FreeEditerArea.class.getClassLoader());
        // フリー編集エリア2
        freeArea2 = new ArrayList<FreeEditerArea>();
        parcel.readList(freeArea2, FreeEditerArea.class.getClassLoader());
        // フリー編集エリア3
        freeArea3 = new ArrayList<FreeEditerArea>();
        parcel.readList(freeArea3, FreeEditerArea.class.getClassLoader());
        // サービス広告
        serviceAdvertising = new ArrayList<ServiceAdvertising>();
        parcel.readList(serviceAdvertising, ServiceAdvertising.class.getClassLoader());
        // 検索結果商品一覧
        searchResultProducts = new ArrayList<SearchResultProductList>();
        parcel.readList(searchResultProducts, SearchResultProductList.class.getClassLoader());
    }


    @Override
    public void parseArray(JSONArray array) {
    }

    /**
     * JsonModel's parse declares no exception; it rethrows parseJson's JSONException unchecked.
     */
    @Override
    public void parse(JSONObject json) {
        try {
            parseJson(json);
        } catch (JSONException e) {
            throw ShoppingPageInfo.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Reads every list; the constructor catches its JSONException. */
    private void parseJson(JSONObject json) throws JSONException {

        // 受け取ったjson
        this.json = json;

        // カテゴリ
        JSONArray categoriesJson = getJsonArray(json, "categories");
        // Each list is replaced with a new empty one before its loop, so a null from getJsonArray
        // or an empty array leaves an empty list rather than null or old entries.
        this.categories = new ArrayList<ItemCategory>();
        if (categoriesJson != null && categoriesJson.length() > 0) {
            for(int i = 0; i < categoriesJson.length(); i++){
                ItemCategory category = new ItemCategory();
                // getJSONObject throws JSONException if the element at i isn't an object, which
                // stops parsing at this list.
                category.parse(categoriesJson.getJSONObject(i));
                this.categories.add(category);
            }
        }
        // サービス一覧
        JSONArray servicesJson = getJsonArray(json, "services");
        this.services = new ArrayList<ServiceInfo>();
        if (servicesJson != null && servicesJson.length() > 0) {
            for(int i = 0; i < servicesJson.length(); i++){
                ServiceInfo serviceInfo = new ServiceInfo();
                serviceInfo.parse(servicesJson.getJSONObject(i));
                this.services.add(serviceInfo);
            }
        }
        // メンテナンスメッセージ
        JSONArray maintenanceJson = getJsonArray(json, "maintenance_message_list");
        this.maintenanceMessages = new ArrayList<MaintenanceMessage>();
        if (maintenanceJson != null && maintenanceJson.length() > 0) {
            for(int i = 0; i < maintenanceJson.length(); i++){
                MaintenanceMessage maintenanceMessage = new MaintenanceMessage();
                maintenanceMessage.parse(maintenanceJson.getJSONObject(i));
                this.maintenanceMessages.add(maintenanceMessage);
            }
        }
        // 特集記事
        JSONArray specialArticlesJson = getJsonArray(json, "special_article_list");
        this.specialArticles = new ArrayList<SpecialArticle>();
        if (specialArticlesJson != null && specialArticlesJson.length() > 0) {
            for(int i = 0; i < specialArticlesJson.length(); i++){
                SpecialArticle specialArticle = new SpecialArticle();
                specialArticle.parse(specialArticlesJson.getJSONObject(i));
                this.specialArticles.add(specialArticle);
            }
        }
        // メインメニューエリア
        JSONArray menuJson = getJsonArray(json, "menu_banner_list");
        this.menuBanners = new ArrayList<MenuBanner>();
        if (menuJson != null && menuJson.length() > 0) {
            for(int i = 0; i < menuJson.length(); i++){
                MenuBanner menuBanner = new MenuBanner();
                menuBanner.parse(menuJson.getJSONObject(i));
                this.menuBanners.add(menuBanner);
            }
        }
        // フリー編集エリア１
        JSONArray freeArea1Json = getJsonArray(json, "free_editer_erea1");
        // The lookup uses the exact spellings free_editer_erea1 to free_editer_erea3, so renaming
        // these keys changes which arrays are read.
        this.freeArea1 = new ArrayList<FreeEditerArea>();
        if (freeArea1Json != null && freeArea1Json.length() > 0) {
            for(int i = 0; i < freeArea1Json.length(); i++){
                FreeEditerArea area1 = new FreeEditerArea();
                area1.parse(freeArea1Json.getJSONObject(i));
                this.freeArea1.add(area1);
            }
        }
        // フリー編集エリア２
        JSONArray freeArea2Json = getJsonArray(json, "free_editer_erea2");
        this.freeArea2 = new ArrayList<FreeEditerArea>();
        if (freeArea2Json != null && freeArea2Json.length() > 0) {
            for(int i = 0; i < freeArea2Json.length(); i++){
                FreeEditerArea area2 = new FreeEditerArea();
                area2.parse(freeArea2Json.getJSONObject(i));
                this.freeArea2.add(area2);
            }
        }
        // フリー編集エリア３
        JSONArray freeArea3Json = getJsonArray(json, "free_editer_erea3");
        this.freeArea3 = new ArrayList<FreeEditerArea>();
        if (freeArea3Json != null && freeArea3Json.length() > 0) {
            for(int i = 0; i < freeArea3Json.length(); i++){
                FreeEditerArea area3 = new FreeEditerArea();
                area3.parse(freeArea3Json.getJSONObject(i));
                this.freeArea3.add(area3);
            }
        }
        // サービス広告
        JSONArray serviceJson = getJsonArray(json, "service_advertising");
        this.serviceAdvertising = new ArrayList<ServiceAdvertising>();
        if (serviceJson != null && serviceJson.length() > 0) {
            for(int i = 0; i < serviceJson.length(); i++){
                ServiceAdvertising serviceAdvertising = new ServiceAdvertising();
                serviceAdvertising.parse(serviceJson.getJSONObject(i));
                this.serviceAdvertising.add(serviceAdvertising);
            }
        }
        // 検索結果商品一覧
        JSONArray searchResultProductsJson = getJsonArray(json, "search_result_product_list");
        this.searchResultProducts = new ArrayList<SearchResultProductList>();
        if (searchResultProductsJson != null && searchResultProductsJson.length() > 0) {
            for(int i = 0; i < searchResultProductsJson.length(); i++){
                // Each array element becomes one SearchResultProductList holding one product's
                // fields.
                SearchResultProductList searchResultProductList = new SearchResultProductList();
                searchResultProductList.parse(searchResultProductsJson.getJSONObject(i));
                this.searchResultProducts.add(searchResultProductList);
            }
        }

    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // With serialPersistentFields empty, defaultWriteObject writes no field values; the JSON
        // text, or null when json is unset, follows as the only data.
        out.defaultWriteObject();
        out.writeObject(json == null ? null : json.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // No fields come from the stream, so every field starts null and is filled only by
        // parseJson below.
        in.defaultReadObject();
        String text = (String) in.readObject();
        // A null text means json was unset when written; returning here leaves json and all lists
        // null.
        if (text == null) {
            return;
        }
        try {
            parseJson(new JSONObject(text));
        } catch (JSONException e) {
            // Bad JSON text is reported as InvalidObjectException, which keeps the failure within
            // readObject's declared IOException.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets parse throw the original JSONException without declaring it.
        throw (T) thrown;
    }

    @Override
    public JSONObject toJson() {
        // Builds a new object from the current lists instead of returning the stored json, so it
        // reflects later changes to them. The keys differ from those parseJson reads: for example
        // maintenanceMessages goes under maintenance rather than maintenance_message_list, and
        // specialArticles under featureArea, so this output is not laid out like the input.
        JSONObject json;
        try {
            json = new JSONObject();

            json.put("categories", categories);
            json.put("services", services);
            json.put("maintenance", maintenanceMessages);
            json.put("freeArea1", freeArea1);
            json.put("freeArea2", freeArea2);
            json.put("freeArea3", freeArea3);
            json.put("featureArea", specialArticles);
            json.put("menuArea", menuBanners);
            json.put("serviceArea", serviceAdvertising);
            json.put("search_result_product_list", searchResultProducts);

            return json;
        } catch (JSONException e) {
        }

        // Reached only if a put throws JSONException; the stored response is returned instead.
        return this.json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // json must be set before this runs, since toString is called on it; the JSON text goes
        // first, then the ten lists in the order the Parcel constructor reads them.
        dest.writeString(json.toString());

        // カテゴリ
        dest.writeList(categories);
        // サービス情報
        dest.writeList(services);
        // メンテナンスメッセージ
        dest.writeList(maintenanceMessages);
        // 特集記事
        dest.writeList(specialArticles);
        // メインメニューエリア
        dest.writeList(menuBanners);
        // フリー編集エリア１
        dest.writeList(freeArea1);
        // フリー編集エリア２
        dest.writeList(freeArea2);
        // フリー編集エリア３
        dest.writeList(freeArea3);
        // サービス広告エリア
        dest.writeList(serviceAdvertising);
        // 検索結果商品一覧
        dest.writeList(searchResultProducts);
    }

    /**
     * Rebuilds through the Parcel constructor, which takes the lists straight from the Parcel
     * without parsing the JSON again, unlike readObject.
     */
    public static final Parcelable.Creator<ShoppingPageInfo> CREATOR = new Parcelable.Creator<ShoppingPageInfo>() {

        @Override
        public ShoppingPageInfo createFromParcel(Parcel source) {
            return new ShoppingPageInfo(source);
        }

        @Override
        public ShoppingPageInfo[] newArray(int size) {
            return new ShoppingPageInfo[size];
        }

    };




}
