/*
 * Shows a network error alert whose positive button asks the target fragment to retry a request.
 * newInstance puts requestCode, serviceKind and default values into the arguments and sets the
 * target fragment. onCreateDialog uses string resources when the message or button title is null.
 * On retry it reads the arguments and the listener, dismisses the dialog, and posts onRetry to run
 * later on a Handler. A cancel button is added only when isEnableCancelButton is true.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.my.R;

/**
 * ダイアログフラグメント（ネットワークエラー用アラートダイアログ）
 */
public class NetworkAlertDialogFragment extends BaseDialogFragment {

    // -------------------------------------------------------
    // ----- 定数、変数
    // -------------------------------------------------------

    // レスポンダ
    public interface ReloadListener {
        /**
         * which is the id of the clicked button, and values is the bundle from the arguments,
         * which is null for instances built by newInstance.
         */
        void onRetry(int requestCode, int serviceKind, int which, Bundle values);
    }

    // -------------------------------------------------------
    // ----- インスタンス化メソッド
    // -------------------------------------------------------

    /**
     * 新しいインスタンスを生成する
     *
     * @param targetFragment   再試行要求に対する応答をするインスタンス
     * @param requestCode      リクエストコード
     * @param serviceServiceId サービスごとの識別子
     * @return インスタンス
     */
    public static NetworkAlertDialogFragment newInstance(Fragment targetFragment, int requestCode, int serviceServiceId) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", requestCode);
        bundle.putInt("serviceKind", serviceServiceId);
        // Nulls are stored on purpose: getString then returns null and onCreateDialog falls back
        // to R.string.reload_string and R.string.network_error.
        bundle.putString("positiveButtonTitle", null);
        bundle.putString("message", null);
        bundle.putBoolean("isEnableCancelButton", true);
        bundle.putBundle("values", null);
        NetworkAlertDialogFragment instance = new NetworkAlertDialogFragment();
        instance.setArguments(bundle);
        // The same requestCode goes into both the arguments and the target link; the click handler
        // reads it from the arguments.
        instance.setTargetFragment(targetFragment, requestCode);
        return instance;
    }

    // -------------------------------------------------------
    // ----- イベントハンドラ
    // -------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String message = getArguments().getString("message");
        // For example, an instance from newInstance has a null message and shows the network_error
        // resource text.
        if (message == null) {
            message = getString(R.string.network_error);
        }

        String positiveString = getArguments().getString("positiveButtonTitle");
        if (positiveString == null) {
            positiveString = getString(R.string.reload_string);
        }

        builder.setMessage(message);
        builder.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // If the target is missing or does not implement ReloadListener, the click only
                // closes the dialog, as AlertDialog buttons do by default, and no retry happens.
                if (getTargetFragment() != null && getTargetFragment() instanceof ReloadListener) {
                    // All values go into final locals before dismiss so the delayed Runnable needs
                    // nothing from the dismissed fragment.
                    final int requestCode = getArguments().getInt("requestCode");
                    final int serviceKind = getArguments().getInt("serviceKind");
                    final Bundle values = getArguments().getBundle("values");
                    final ReloadListener listener = (ReloadListener) getTargetFragment();

                    // ダイアログを消す
                    NetworkAlertDialogFragment.this.dismiss();

                    // 100mS待ってから再リクエストする
                    Handler handler = new Handler();
                    // The retry runs 100 ms after dismissal, posted on a Handler for the current
                    // thread's looper. The target fragment is fetched before the dialog is
                    // dismissed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 再リクエスト
                            listener.onRetry(requestCode, serviceKind, which, values);
                        }
                    }, 100);
                }
            }
        });

        // newInstance always stores true here; the negative button has no listener, so it only
        // closes the dialog.
        if (getArguments().getBoolean("isEnableCancelButton")) {
            builder.setNegativeButton(R.string.cancel, null);
        }

        Dialog dialog = builder.create();
        return dialog;
    }

}
