/*
 * Looks up shop information for a set of shop codes through the corporate API's paged list loader.
 * fetchShops and requestShops both first replace the shop_cd param with the codes joined by
 * commas. After that, fetchShops returns the loader's items only when hasCache reports a cache for
 * that query, and null otherwise. requestShops instead asks the base for the next page with the
 * new param in place.
 */
package app.news;

import app.util.AppUtils;
import android.content.Context;


import app.api.auth.AuthParams;
import app.api.request.PagedListLoader;
import app.cache.RequestParams;
import app.model.JsonModel;

import java.util.List;

import net.velnebex.passport.android.model.myshop.NearByInfoAllList;
import net.velnebex.passport.android.my.R;

/**
 * 周辺の店舗情報を取得
 */
public class NearByShopRequest extends PagedListLoader<NearByInfoAllList>{

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public NearByShopRequest(Context context) {
        super(context);
    }

    @Override
    public JsonModel createItem() {
        return new NearByInfoAllList();
    }


    // 取得JSONのリストを格納しているキーの名前
    @Override
    public String getListKey() {
        return "shop_list";
    }

    // 該当の「コーポレートAPI」のURL：周辺店舗情報取得
    @Override
    public String getUrl() {
        return AppUtils.buildUrl(context.getString(R.string.url_corporate_domain),
                context.getString(R.string.api_get_near_by_info_all));
    }

    @Override
    public RequestParams createBaseParams() {
        // 共通パラメータを取得
        RequestParams params = AuthParams.buildCommonParams(context);
        // No shop_cd here; it is set per call in fetchShops and requestShops.
        return params;
    }

    /**
     * 指定の店番をセットし、キャッシュがあれば店舗情報を返す。
     * @param shopCodes 店番の集合
     * @return 店舗情報のリスト
     */
    public List<NearByInfoAllList> fetchShops(List<String> shopCodes) {

        // 店番をセット
        removeParam(PARAM_KYE_SHOP_CODE);
        // Removing first keeps an earlier code list from staying in the query; a null or empty
        // list yields null from joinShopCodes, and that null is what gets put.
        putParam(PARAM_KYE_SHOP_CODE, joinShopCodes(shopCodes));

        // キャッシュがある場合のみ
        if (hasCache()) {
            return getItems();
        } else {
            // Null, not an empty list, when nothing is cached for this code set, so callers must
            // check.
            return null;
        }
    }

    /**
     * 指定の店番を元に店舗情報を取得する。
     * @param shopCodes 店番の集合
     */
    public void requestShops(List<String> shopCodes) {

        // 店番をセット
        removeParam(PARAM_KYE_SHOP_CODE);
        putParam(PARAM_KYE_SHOP_CODE, joinShopCodes(shopCodes));

        // Loads through the base class with the shop_cd param just set above.
        super.fetchNextPage();
    }


    /**
     * 店番のリストから、カンマ区切りの文字列を作成する。
     * @param shopCodes 店番リスト
     * @return 店番のカンマ区切り文字列
     */
    public final String joinShopCodes(List<String> shopCodes) {
        // Stays null when the list is null or empty, so no codes gives null rather than an empty
        // string.
        String shopCodeStr = null;
        if (shopCodes != null && shopCodes.size() != 0) {
            StringBuilder shopCodesBuilder = new StringBuilder();
            for (String shopCode : shopCodes) {
                shopCodesBuilder.append(shopCode).append(",");
            }
            // Drops the trailing comma: for the list A, B the builder holds A,B, and becomes A,B.
            shopCodesBuilder.deleteCharAt(shopCodesBuilder.lastIndexOf(","));
            shopCodeStr = shopCodesBuilder.toString();
        }
        AppUtils.log();
        return shopCodeStr;
    }

    // 店番取得用パラメータKEY
    private static final String PARAM_KYE_SHOP_CODE = "shop_cd";
}
