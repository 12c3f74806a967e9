package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import e.c.v.c_2;

import net.velnebex.passport.android.common.MujiApplication;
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
			c_2.R();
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
}
