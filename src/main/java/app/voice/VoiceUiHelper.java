/*
 * Helpers for the voice UI: screen states, action types mapped from backend strings, response
 * success checks, array joining and app string lookup. Each instance gets its own random requestId
 * at creation.
 */
package app.voice;

import app.util.AppUtils;
import android.content.Context;


import app.api.request.BaseApiRequest;

import java.util.UUID;

import net.velnebex.passport.android.common.MujiApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceUiHelper extends BaseApiRequest {

	public Context context;
	/**
	 * A new random UUID per instance, fixed for that instance's lifetime.
	 */
	public final String requestId =UUID.randomUUID().toString();

	public VoiceUiHelper(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 画面状態
	 */
	public enum VoiceState {
		/** WebView **/
		WebView,
		/** 音声認識リセット **/
		Reset,
		/** エラー **/
		Error
	}

	/**
	 * アクション種別
	 */
	public enum VoiceUiAction {
		/** 商品検索[キーワード] **/
		search_item_keyword,
		/** 商品検索[キーワード（追加）] **/
		search_item_keyword_add,
		/** 商品検索[キーワード（戻す）] **/
		search_item_keyword_return, /** 商品検索[おすすめ] **/
		search_item_recommend,
		/** 商品検索[新商品] **/
		search_item_new,
		/** 商品検索[お買い得] **/
		search_item_bargain,
		/** 商品検索[セール] **/
		search_item_sale,
		/** 商品検索[限定価格] **/
		search_item_limited_price,
		/** 商品検索[アウトレット] **/
		search_item_outlet,
		/** イベント・店舗[フォローしている店舗] **/
		search_event_follow_store,
		/** 申込・予約[入荷通知] **/
		user_item_arrival,
		/** 申込・予約[店舗予約] **/
		user_item_store_reserve,
		/** 申込・予約[イベント予約] **/
		user_event_reserve,
		/** 申込・予約[ホテル予約] **/
		user_hotel_reserve,
		/** 音声認識終了 **/
		exit,
		/** エラー **/
		error;

		/**
		 * バックエンドから受け取ったアクションのステートを
		 * enumに変換するメソッド
		 * @param action
		 * @return
		 */
		public static VoiceUiAction getVoiceUIAction(String action) {
			// The default is error, so null or unknown strings yield error. For example, "Exit"
			// fails the case-sensitive match.
			VoiceUiAction actionType = VoiceUiAction.error;
			VoiceUiAction[] actionTypes = VoiceUiAction.values();

			// 引数で受けっとた文字列をenumに変換
			for (VoiceUiAction type : actionTypes) {
				// Matches on the constant name, so "search_item_sale" maps to search_item_sale.
				if (type.toString().equals(action)) {
					actionType = type;
					break;
				}
			}

			// 一部のアクションはエラーとして扱う
			switch (actionType) {
			// These four names are recognised but still returned as error; for example,
			// "user_hotel_reserve" gives error.
			case search_item_recommend:
			case user_hotel_reserve:
			case user_event_reserve:
			case user_item_store_reserve:
				actionType = VoiceUiAction.error;
				break;
			default:
				break;
			}

			return actionType;
		}
	}

	/**
	 * 成功したかチェック
	 * @param res 成功判定を行うレスポンス
	 * @return true 成功 false 失敗
	 *  */
	public final boolean isResultOk(JSONObject res) {
		// Only a resultCode of exactly 0 returns true. A non-zero code, a missing or non-integer
		// resultCode, a missing errorMessage, or a null res all throw inside the try and end as
		// false.
		boolean blnResult = false;
		String errorMessage;
		try {
			Integer resultCode = res.getInt("resultCode");
			if (resultCode != 0) {
				errorMessage = res.getString("errorMessage");
				throw new Exception("resultCode error ResultCode:"
						+ Integer.toString(resultCode) + ", ErrorMsg: "
						+ errorMessage);
			}
			blnResult = true;
		} catch (Exception e) {
		}
		return blnResult;
	}

	/**
	 * JsonのArrayを指定の区切り文字で連結した文字列に変換する
	 * @param array
	 * @return
	 */
	public String joinArray(JSONArray array, String separator) {
		// For example, ["a","b","c"] with ", " gives "a, b, c", and a null or empty array gives
		// "". If a read throws part-way, the text joined so far is returned.
		String result = "";
		if (array != null && array.length() != 0) {
			try {
				result  += array.getString(0);
				for (int count = 1; count < array.length(); count++) {
					result += separator + array.getString(count);
				}
			} catch (Exception ex) {
				AppUtils.log();
				ex.getLocalizedMessage();
			}
		}
		return result;
	}

	/**
	 * アプリに定義された文字列リソースを取得するメソッド
	 * @param resId
	 * @return
	 */
	public final String getString(int resId) {
		// Resolves through MujiApplication.appContext, not the context passed to the constructor.
		return MujiApplication.appContext.getString(resId);
	}
}
