/*
 * Shows a non-cancelable dialog asking whether the app may use location, saves the answer in the
 * default shared preferences, and then reports it through LocationConfirmListener. Both buttons
 * turn off the isFirstLocationConfirm flag and set locationPermission to match the choice before
 * any callback runs, so a listener that reads the preferences sees the new values. On permit, if
 * neither the GPS nor the network provider is enabled, the system location settings screen is
 * opened as well. The callback goes to the target fragment when it implements the listener,
 * otherwise to the activity, and is skipped when neither does.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import net.velnebex.passport.android.my.R;

/**
 * ダイアログフラグメント（位置情報取得許可ダイアログ）
 */
public class LocationConfirmDialigFragment extends BaseDialogFragment {

    // -------------------------------------------------------
    // ----- 定数、変数
    // -------------------------------------------------------

    // レスポンダ
    public interface LocationConfirmListener {
        void onPermitLocation(int requestCode);

        void onDenyLocation(int requestCode);
    }

    // -------------------------------------------------------
    // ----- イベントハンドラ
    // -------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Back press and outside touches cannot close the dialog, so it only closes through a
        // button and the preference flags are always written.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getString(R.string.location_confirm_msg));

        builder.setPositiveButton(R.string.permit_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 初回フラグをOFF
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                // commit() writes synchronously, so the flag is stored before the listener below
                // is called.
                editor.putBoolean("isFirstLocationConfirm", false);
                editor.commit();
                // 許可フラグをON
                SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                // Permitting sets locationPermission to true; the negative button writes false
                // under the same key.
                editor2.putBoolean("locationPermission", true);
                editor2.commit();

                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // The settings screen opens only when both providers are off; if either one is on,
                // the permit path goes straight to the callback.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // 設定画面を開く
                    Intent inte = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // startActivity does not wait for the settings screen to close, so the
                    // listener is still notified right after this call.
                    startActivity(inte);
                }

                // コールバック通知
                int requestCode = getArguments().getInt("requestCode");
                LocationConfirmListener listener;
                // The target fragment takes priority, and the hosting activity is used only when
                // there is no suitable target.
                if (getTargetFragment() != null && getTargetFragment() instanceof LocationConfirmListener) {
                    listener = (LocationConfirmListener) getTargetFragment();
                } else {
                    if (getActivity() != null && getActivity() instanceof LocationConfirmListener) {
                        listener = (LocationConfirmListener) getActivity();
                    } else {
                        // With no listener found, the preferences are already updated but nobody
                        // is notified.
                        return;
                    }
                }
                listener.onPermitLocation(requestCode);
            }
        });

        builder.setNegativeButton(R.string.no_permit_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 初回フラグをOFF
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                // Denying also ends the first-time state, so both answers are recorded as already
                // asked.
                editor.putBoolean("isFirstLocationConfirm", false);
                editor.commit();
                // 許可フラグをOFF
                SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                // Writes false, and the callback below is onDenyLocation instead of
                // onPermitLocation.
                editor2.putBoolean("locationPermission", false);
                editor2.commit();
                // コールバック通知
                int requestCode = getArguments().getInt("requestCode");
                LocationConfirmListener listener;
                if (getTargetFragment() != null && getTargetFragment() instanceof LocationConfirmListener) {
                    listener = (LocationConfirmListener) getTargetFragment();
                } else {
                    if (getActivity() != null && getActivity() instanceof LocationConfirmListener) {
                        listener = (LocationConfirmListener) getActivity();
                    } else {
                        return;
                    }
                }
                listener.onDenyLocation(requestCode);
            }
        });
        return builder.create();
    }

}
