/*
 * Reads and writes the app's default SharedPreferences. Integers are stored as strings, so
 * putIntPref and getIntPref must be used as a pair. clearPrefs removes a fixed set of payment and
 * authentication keys, and clearAll wipes the whole file.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressWarnings("all")
public class PrefsHelper {
	/**
	 * Shared instance for the non-static getters and putters, which keep no state of their own.
	 */
	public static final PrefsHelper instance = new PrefsHelper();

	/**
	 * Removes ten named keys, committing after each one. Keys not listed here survive; use
	 * clearAll to remove everything.
	 */
	public static void clearPrefs(Context context) {
		// remove pin Code
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove("pinCode");
		edit.commit();

		// Auth unlock date
		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove("authUnlockDate");
		edit.commit();

		// Auth FailedCount
		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove("authFailedCount");
		edit.commit();

		// Pref Pay Setting
		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove("isPaySettingConfigured");
		edit.commit();

		// First view of prepaid description
		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove("isFirstViewPrepaidDescription");
		edit.commit();

		// Pay Use Appeal
		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove("isFirstViewPayUseAppeal");
		edit.commit();

		// Pay Accept Date
		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove("payAcceptDate");
		edit.commit();

		// Sms Last Request Date
		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove("smsLastRequestDate");
		edit.commit();

		// Sms Request Exec Count
		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove("smsRequestExecCount");
		edit.commit();

		// Pay UUID
		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.remove("payUUID");
		edit.commit();
	}

	/**
	 * A missing key or an empty string returns 0. Otherwise Integer.parseInt runs, so a stored "3"
	 * gives 3 and a non-numeric string throws NumberFormatException.
	 */
	public int getIntPref(Context context, String name) {
		String integerAsString = PreferenceManager.getDefaultSharedPreferences(context).getString(name, "");
		if (integerAsString.isEmpty()) {
			return 0;
		} else{
			integerAsString = !integerAsString.equals("") ? integerAsString : "";
		}
		return Integer.parseInt(integerAsString);
	}

	/**
	 * Falls back to "" for a missing key, so callers get "" rather than null when nothing was
	 * stored.
	 */
	public String getStringPref(Context context, String name) {
		String strPref = "";
		if(PreferenceManager.getDefaultSharedPreferences(context).getString(name, strPref) != null) {
			strPref = PreferenceManager.getDefaultSharedPreferences(context).getString(name, "");
			strPref = !strPref.equals("") ? strPref : "";
		}
		return strPref;
	}

	/**
	 * Stores the decimal text, so 42 becomes "42", which getIntPref parses back.
	 */
	public void putIntPref(Context context, String name, int value) {
		putStringPref(context, name, String.valueOf(value));
	}

	public void putStringPref(Context context, String name, String value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString(name, value);
		edit.commit();
	}

	/**
	 * Unlike the other setters, this writes a real boolean, so the key must be read with
	 * getBoolean rather than getStringPref.
	 */
	public static void setPaySettingConfigured(Context context, boolean isConfigured) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean("isPaySettingConfigured", isConfigured);
		edit.commit();
	}

	/**
	 * Clears every key in the default preferences file, including those clearPrefs leaves alone.
	 */
	public static void clearAll(Context context) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.clear();
		prefs.commit();
	}
}
