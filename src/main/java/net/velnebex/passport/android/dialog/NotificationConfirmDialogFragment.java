/*
 * Shows a non-cancelable dialog asking the user to allow notifications, with the app name inserted
 * into the message. newInstance stores the requestCode in the arguments and sets the target
 * fragment. Permit casts the target to NotificationConfirmListener and calls onPermitLocation.
 * Deny casts the same target to LocationConfirmDialigFragment.LocationConfirmListener and calls
 * onDenyLocation. Neither cast is checked, so the target fragment must be non-null and implement
 * both interfaces, or a click throws.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.my.R;

/**
 * ダイアログフラグメント（通知許可ダイアログ）
 */
public class NotificationConfirmDialogFragment extends BaseDialogFragment {

    // -------------------------------------------------------
    // ----- 定数、変数
    // -------------------------------------------------------

    // レスポンダ
    public interface NotificationConfirmListener {
        /**
         * Called only from the permit button, with the requestCode given to newInstance.
         */
        void onPermitLocation(int requestCode);
    }

    // -------------------------------------------------------
    // ----- インスタンス化メソッド
    // -------------------------------------------------------
	
	/**
	 * 新しいインスタンスを生成する
	 * @param targetFragment 再試行要求に対する応答をするインスタンス
	 * @param requestCode リクエストコード
	 * @return インスタンス
	 */
public static NotificationConfirmDialogFragment newInstance(Fragment targetFragment, int requestCode){
	Bundle bundle = new Bundle(); 
    bundle.putInt("requestCode", requestCode);    
    NotificationConfirmDialogFragment instance = new NotificationConfirmDialogFragment();
    instance.setArguments(bundle);
    instance.setTargetFragment(targetFragment, requestCode);
    return instance;
  }	

    // -------------------------------------------------------
    // ----- イベントハンドラ
    // -------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The app_name string is passed as the format argument of notification_confirm_message.
        builder.setMessage(getString(R.string.notification_confirm_message, getString(R.string.app_name)));

        builder.setPositiveButton(R.string.permit_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // コールバック通知
                int requestCode = getArguments().getInt("requestCode");
                // A null target gives a NullPointerException on the next line, and a target of
                // another type throws ClassCastException here.
                NotificationConfirmListener listener = (NotificationConfirmListener) getTargetFragment();
                listener.onPermitLocation(requestCode);
            }
        });

        builder.setNegativeButton(R.string.no_permit_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // コールバック通知
                int requestCode = getArguments().getInt("requestCode");
                // The deny result goes through the location dialog's listener interface, so the
                // target also receives onDenyLocation for this dialog.
                LocationConfirmDialigFragment.LocationConfirmListener listener = (LocationConfirmDialigFragment.LocationConfirmListener) getTargetFragment();
                listener.onDenyLocation(requestCode);
            }
        });
        return builder.create();
    }

}
