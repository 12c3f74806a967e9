/*
 * Sends the stored barcode number and PIN to the server for checking. checkBarcode starts from the
 * first-salt auth parameters, not the saved ones. It reads "barcodeNo" and "barcodePin" from the
 * default shared preferences of AuthParams.appContext and adds them as "nowBarcodeNo" and
 * "nowBarcodePin". It then executes with flag true and ignores the return value, so results arrive
 * only through what execute does with the callback.
 */
package app.barcode;

import app.util.AppUtils;
import android.content.Context;
import android.preference.PreferenceManager;


import app.api.auth.AuthParams;
import app.api.request.BaseApiRequest;
import app.api.request.ResponseCallback;
import app.cache.RequestParams;

import net.velnebex.passport.android.my.R;

/**
 * Api サービス
 * BarcodePin チェック
 */
public class BarcodeCheck extends BaseApiRequest {

	public Context context;

	public BarcodeCheck(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * BarcodePin チェック
	 *
	 * @param callback
	 */
	public void checkBarcode(ResponseCallback callback) {

		String body = AppUtils.buildUrl(
				context.getString(R.string.url_corporate_domain),
				context.getString(R.string.api_check_barcode_pin));

		AuthParams authParams = new AuthParams(context);
		RequestParams params = authParams.buildFirstSaltParams();

		// BarcodeNo,BarcodePin 取得
		String barcodeNo = PreferenceManager.getDefaultSharedPreferences(
				AuthParams.appContext).getString("barcodeNo", "");
		// Together with the "" default, this ensures that both parameters are put as non-null
		// strings even when nothing was stored.
		if (barcodeNo == null || barcodeNo.equals("")) {
			barcodeNo = "";
		}
		String barcodePin = PreferenceManager.getDefaultSharedPreferences(
				AuthParams.appContext).getString("barcodePin", "");
		if (barcodePin == null || barcodePin.equals("")) {
			barcodePin = "";
		}
		params.map.put("nowBarcodeNo", barcodeNo);
		params.map.put("nowBarcodePin", barcodePin);

		execute(body, callback, params, true);
	}
}
