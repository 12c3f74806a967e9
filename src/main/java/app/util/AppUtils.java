package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.biometric.BiometricManager;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import app.cache.RequestParams;
import i.a.a.a.tracking.crypto.RsaCipher;
import i.a.a.a.tracking.lang.LangSettingListToken;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.common.lang.entity.LangSettingEntity;
import net.velnebex.passport.android.my.R;

public class AppUtils {
	//region Text format
	public static String formatDate(String date, String inputFormat, String outputFormat) {
		Locale locale = currentLocale();

		try {
			// Returns null for a null or empty date and for text that does not match inputFormat.
			// Other exceptions, such as an invalid pattern, propagate.
			if (date != null && !date.isEmpty()) {
				@SuppressLint ("SimpleDateFormat")
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputFormat, locale);
				Date formattedDate = simpleDateFormat.parse(date);
				simpleDateFormat = new SimpleDateFormat(outputFormat, locale);
				return simpleDateFormat.format(formattedDate);
			} else {
				return null;
			}
		} catch (ParseException ignore) {
			return null;
		}
	}

	/**
	 * The locale comes from string resources, so date formatting follows the resource
	 * configuration rather than the device default.
	 */
	public static Locale currentLocale() {
		return new Locale(
				MujiApplication.appContext.getString(R.string.locale_format_language),
				MujiApplication.appContext.getString(R.string.locale_format_country),
				MujiApplication.appContext.getString(R.string.locale_format_variant)
		);
	}

	public static String getVersionName(Context context) {
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppUtils.log();
			e.getLocalizedMessage();
			// An empty string, not null, when the package cannot be found.
			return "";
		}
	}// getVersionName

	public static String formatCount(float number, String k, String d) {
		String format;

		// Examples: 1234 gives "1.2"+k; 1000 gives "1"+k (trailing zero stripped); 12.5 gives
		// "13"+d. toPlainString keeps 1000000 as "1000"+k instead of exponent form.
		if (number >= 1000) {
			final BigDecimal decimal = new BigDecimal((Double.parseDouble(String.valueOf(number)) / (double) 1000));
			final BigDecimal setScale = decimal.setScale(1, RoundingMode.HALF_UP);
			final BigDecimal bigDecimal = setScale.stripTrailingZeros();
			format = bigDecimal.toPlainString() + k;
		} else {
			final BigDecimal decimal = new BigDecimal(String.valueOf(number));
			final BigDecimal setScale = decimal.setScale(0, RoundingMode.HALF_UP);
			format = setScale + d;
		}
		return format;
	}

	/**
	 * 各文字の後に区切り文字を加えた文字列を返す
	 *
	 * @param input 区切り文字を加えたい文字列
	 *
	 * @return 区切り文字が加えられた文字列
	 */
	public static String separateCharacters(Context context,String input) {
		StringBuilder output = new StringBuilder();
		// The separator is appended after every char, including the last. An empty input returns
		// "".
		for (int i = 0; i < input.length(); i++) {
			output.append(input.charAt(i));
			output.append(context.getString(R.string.accessibility_separation));
		}
		return output.toString();
	}
	//endregion

	//region Device Size

	/**
	 * 端末のサイズ取得
	 *
	 * @param context
	 *
	 * @return 端末のサイズ
	 */
	public static Point getDisplaySize(Context context) {
		// ウィンドウマネージャーのインスタンス取得
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// 幅・高さ算出のためのDisplayオブジェクト生成
		Display disp = windowManager.getDefaultDisplay();

		// 幅・高さを代入する変数(サイズ返却用)
		Point size = new Point();
		disp.getSize(size);

		return size;
	}
	//endregion

	public static int s;

	public static int nextRandom() {
		int a = 1103515245;
		int c = 12345;
		int m = 0x7fffffff;

		// Linear congruential step. Int multiplication wraps on overflow, and the mask keeps the
		// result non-negative. From s = 0, the first value is 12345.
		s = (s * a + c) & m;
		return s;
	}

	//region Logging
	private static final String TAG = "Passport";

	/** Logs the calling method. */
	public static void log() {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
	}

	public static void log(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void logException(Throwable e) {
		Log.w(TAG, e);
	}

	/** Marks the start of a traced step, such as the Pinpoint set-up. */
	public static void traceStart(Context context) {
		Log.d(TAG, "trace start: " + context.getClass().getSimpleName());
	}

	public static void traceEnd(Context context) {
		Log.d(TAG, "trace end: " + context.getClass().getSimpleName());
	}
	//endregion

	//region URL
	/** Joins a domain and a path; a null path gives the domain alone. */
	public static String buildUrl(String domain, String path) {
		return path == null ? domain : domain + path;
	}

	/**
	 * Joins a domain and a path; with localized set, the path is put under the
	 * "/location/language" prefix of the web pages (see WebViewUtils.stripLocalePrefix).
	 */
	public static String buildUrl(String domain, String path, boolean localized) {
		if (!localized) {
			return buildUrl(domain, path);
		}
		Context context = MujiApplication.appContext;
		return domain + "/" + context.getString(R.string.url_location_code)
				+ "/" + context.getString(R.string.url_language_code) + (path == null ? "" : path);
	}

	public static String appendQueryParams(String url, Bundle params) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			builder.appendQueryParameter(key, value == null ? "" : value.toString());
		}
		return builder.build().toString();
	}

	/** A link that the WebView does not load itself: anything but http, https and the app's own scheme. */
	public static boolean isExternalUrl(String url) {
		return url != null && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("mujipassport:");
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}
	//endregion

	//region HTTP
	private static OkHttpClient client(long timeout, TimeUnit unit) {
		if (HttpClientHolder.instance == null) {
			HttpClientHolder.instance = new HttpClientHolder();
		}
		return HttpClientHolder.instance.httpClient.newBuilder()
				.connectTimeout(timeout, unit)
				.readTimeout(timeout, unit)
				.build();
	}

	/** An API call: POST of the params as a form. */
	public static Call createCall(String url, RequestParams params, int timeoutSeconds) {
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.map.entrySet()) {
			form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		Request request = new Request.Builder().url(url).post(form.build()).build();
		return client(timeoutSeconds, TimeUnit.SECONDS).newCall(request);
	}

	/** A GET with the given headers. */
	public static Call createCall(String url, int timeoutSeconds, Headers headers) {
		Request request = new Request.Builder().url(url).headers(headers).get().build();
		return client(timeoutSeconds, TimeUnit.SECONDS).newCall(request);
	}

	/** A plain GET, such as an image download. */
	public static Call createHttpCall(String url, int timeoutMillis) {
		return client(timeoutMillis, TimeUnit.MILLISECONDS).newCall(new Request.Builder().url(url).get().build());
	}
	//endregion

	//region Barcode
	/** Draws the text as a CODE 128 barcode, or returns null when it cannot be encoded. */
	public static Bitmap createBarcodeBitmap(String contents, int width, int height) {
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			logException(e);
			return null;
		}
	}
	//endregion

	//region Pay security
	private static final String CIPHER_ALIAS = "passport_pay";

	/** The key-store cipher that keeps the pay UUID and PIN at rest. */
	public static RsaCipher getCipher() {
		try {
			return new RsaCipher(CIPHER_ALIAS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** True when the device has biometric hardware, whether or not anything is enrolled yet. */
	public static boolean isBiometricAvailable() {
		return BiometricManager.from(MujiApplication.appContext).canAuthenticate()
				!= BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
	}

	/** True while the PIN lock set after too many failures (pref authUnlockDate) has not expired. */
	public static boolean isAuthLocked() {
		String unlockDate = PreferenceManager.getDefaultSharedPreferences(MujiApplication.appContext)
				.getString("authUnlockDate", "");
		if (TextUtils.isEmpty(unlockDate)) {
			return false;
		}
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).parse(unlockDate).after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
	//endregion

	//region Language
	/** The device's own locale, whatever the app applies. */
	public static Locale getSystemLocale() {
		return Resources.getSystem().getConfiguration().getLocales().get(0);
	}

	/** The locale the context's resources use. */
	public static Locale getLocale(Context context) {
		return context.getResources().getConfiguration().getLocales().get(0);
	}

	/** Applies the language chosen in the language settings (pref applicationLangSetting), if any. */
	public static Context applyLocale(Context context) {
		String language = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("applicationLangSetting", "");
		if (TextUtils.isEmpty(language)) {
			return context;
		}
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return context.createConfigurationContext(configuration);
	}

	/** The languages the app offers, from the lang_settings.json asset. */
	public static List<LangSettingEntity> getLangSettingList(Context context) {
		try {
			return new Gson().fromJson(AssetReader.readAsset(context, "lang_settings.json"),
					new LangSettingListToken().getType());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The languages the app offers, in their display order. */
	public static Map<Integer, LangSettingEntity> getLangSettings(Context context) {
		Map<Integer, LangSettingEntity> settings = new TreeMap<>();
		for (LangSettingEntity entity : getLangSettingList(context)) {
			settings.put(entity.orderBy, entity);
		}
		return settings;
	}
	//endregion
}
