/*
 * Handles the response of an account restore request and reports each outcome as a non-cancelable
 * dialog aimed back at the fragment. An error code or a transport failure shows an error dialog.
 * Success removes web session data, stores the new barcode number and app auth key, resets
 * auto-login and tracking state, and clears caches and several preferences. It then re-enables
 * push registration and shows a success dialog once that reports finished. The dialog request
 * codes let the fragment tell the outcomes apart: 2 for error codes, -1 for failures and 1 for
 * success.
 */
package app.login;

import app.util.AppUtils;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebStorage;

import androidx.fragment.app.FragmentActivity;

import app.api.request.AccountApi;
import app.api.request.ResponseCallback;
import app.prefs.PrefsHelper;
import app.util.TrackingHelper;

import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.my.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreSnsCallback implements ResponseCallback {

  public final MujiBaseFragment fragment;
  public final AccountApi session;

  public RestoreSnsCallback(MujiBaseFragment fragment, AccountApi session) {
    this.fragment = fragment;
    this.session = session;
  }

  @Override
  public void onErrorCode(int errorCode) {
    AppUtils.log();

    String title = fragment.getString(R.string.restore_error);
    String description = fragment.getString(R.string.restore_error_description);

    // Codes 201 and 202 get their own text; any other code keeps the generic restore error text
    // set above.
    if (errorCode == 201) {
      title = fragment.getString(R.string.restore_failed_account_error);
      description = fragment.getString(R.string.restore_failed_account_error_description);
    } else if (errorCode == 202){
      title = fragment.getString(R.string.restore_invalid_id_error);
      description = fragment.getString(R.string.restore_invalid_id_error_description);
    }

    AlertDialogFragment alertDialog = AlertDialogFragment.createWithTarget(fragment,
        2,
        title,
        description);

    alertDialog.setCancelable(false);
    alertDialog.display(fragment.getFragmentManager());
  }

  @Override
  public void onFailure(String error) {
    AppUtils.log();

    // Transport failures always use the generic text and request code -1, whatever the error
    // string says.
    AlertDialogFragment alertDialog = AlertDialogFragment.createWithTarget(
        fragment,
        -1,
        fragment.getString(R.string.restore_error),
        fragment.getString(R.string.restore_error_description));

    alertDialog.setCancelable(false);
    alertDialog.display(fragment.getFragmentManager());
  }

  @Override
  public void onSuccess(JSONObject output) {
    AppUtils.log();

    // Cookies and all WebStorage data are removed first, so no web session data from before the
    // restore stays in the WebView.
    fragment.clearCookies();

    WebStorage webStorage = WebStorage.getInstance();
    webStorage.deleteAllData();

    // 背番号を更新
    try {
      // Every write uses commit(), which writes synchronously, so the read of barcodeNo further
      // down already sees the new value.
      FragmentActivity getActivity = fragment.getActivity();
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity);
      SharedPreferences.Editor editor = prefs.edit();
      String barcode = output.getString("barcodeNo");
      editor.putString("barcodeNo", barcode);
      editor.commit();

      // アプリ認証キーを更新
      FragmentActivity getActivity1 = fragment.getActivity();
      SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity1);
      SharedPreferences.Editor editor1 = prefs1.edit();
      String appAuthKeySalt = output.getString("app_auth_salt");
      // The response's app_auth_salt value is stored under the app_auth_key preference key.
      editor1.putString("app_auth_key", appAuthKeySalt);
      editor1.commit();

      // 最終自動ログイン日
      SharedPreferences prefsLastAutoLogin =
          PreferenceManager.getDefaultSharedPreferences(MujiApplication.appContext);
      SharedPreferences.Editor editorLastAutoLogin = prefsLastAutoLogin.edit();
      // Putting null for a key is the same as removing it, so the last auto-login record is
      // cleared.
      editorLastAutoLogin.putString("last_date_auto_login", null);
      editorLastAutoLogin.commit();

      // トラッキングに背番号を設定
      TrackingHelper tagManager = new TrackingHelper(fragment.getContext());

      // Reads back the barcode just committed. The empty-string default covers a missing key, and
      // the null check also turns any null into empty before the tracker is synced.
      String trackerBarCode = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("barcodeNo", "");
      if (trackerBarCode == null || trackerBarCode.equals("")) {
        trackerBarCode = "";
      }

      tagManager.syncVisitorIdentifier(trackerBarCode);

    } catch (JSONException e) {
      // If barcodeNo or app_auth_salt is missing, getString throws and the rest of the block is
      // skipped. The error is only logged, and the cleanup below still runs.
      AppUtils.log();
      e.getLocalizedMessage();
    }

    // キャッシュファイル削除
    session.clearCachedFiles();

    // チェックインクリア
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove("checkinShops");
    editor.commit();

    // 一般リスト最終取得日クリア
    SharedPreferences mShopPrefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
    SharedPreferences.Editor mShopEditor = mShopPrefs.edit();
    mShopEditor.remove("last_date_get_general_list");
    mShopEditor.commit();

    // その他プリフアレンス削除
    PrefsHelper.clearPrefs(fragment.getActivity());

    // The success dialog waits for the listener's onFinish, so it appears only after push
    // registration calls back.
    fragment.enableGcmAndRegister(new AccountApi.FinishListener() {
      @Override
      public void onFinish() {
        // The fragment may have detached by the time onFinish runs. getString and the fragment
        // manager need an attached fragment, so the dialog is skipped.
        if (fragment.getActivity() == null) {
          return;
        }
        String title = fragment.getString(R.string.restore_success);
        AlertDialogFragment alertDialog = AlertDialogFragment.createWithTargetMessage(
            fragment,
            1,
            title);

        alertDialog.setCancelable(false);
        alertDialog.display(fragment.getFragmentManager());
      }
    });
  }
}
