/*
 * Asks for confirmation before opening a URL in an external app. newInstance stores request_code,
 * url and an optional data bundle in the arguments, and links a target fragment only when one is
 * given. Yes sends an ACTION_VIEW intent for the URL and then notifies the target through
 * BrowserOpenListener if it implements it, passing the request code and the data bundle back. No
 * only closes the dialog.
 */
package net.velnebex.passport.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.velnebex.passport.android.my.R;

/**
 * ダイアログフラグメント（外部ブラウザ起動ダイアログ）
 */
public class OpenBrowserDialogFragment extends BaseDialogFragment {

    // -------------------------------------------------------
    // ----- 定数、変数
    // -------------------------------------------------------

    // レスポンダ
    public interface BrowserOpenListener {
        /**
         * data is the bundle given to newInstance, returned unchanged so the caller can keep
         * context for this request.
         */
        void onBrowserOpened(int requestCode, Bundle data);
    }

    // -------------------------------------------------------
    // ----- インスタンス化メソッド
    // -------------------------------------------------------

    public static OpenBrowserDialogFragment newInstance(int requestCode, String url, Fragment targetFragment, Bundle data) {
        Bundle bundle = new Bundle();
        bundle.putInt("request_code", requestCode);
        bundle.putString("url", url);
        bundle.putBundle("data", data);
        OpenBrowserDialogFragment instance = new OpenBrowserDialogFragment();
        // With a null target no link is set, getTargetFragment() later returns null, and the
        // callback is skipped while the browser still opens.
        if (targetFragment != null) {
            instance.setTargetFragment(targetFragment, requestCode);
        }
        instance.setArguments(bundle);
        return instance;
    }

    // -------------------------------------------------------
    // ----- イベントハンドラ
    // -------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.open_browser_msg);

        builder.setPositiveButton(R.string.yes_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The url argument is parsed as given; if no installed app can handle the intent,
                // startActivity throws ActivityNotFoundException before the listener is reached.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString("url")));
                startActivity(intent);
                // The listener runs as soon as startActivity returns, not when the user leaves the
                // browser.
                if (getTargetFragment() != null && getTargetFragment() instanceof BrowserOpenListener) {
                    BrowserOpenListener listener = (BrowserOpenListener) getTargetFragment();
                    listener.onBrowserOpened(getArguments().getInt("request_code"), getArguments().getBundle("data"));
                }
            }
        });

        builder.setNegativeButton(R.string.no_string, null);

        return builder.create();
    }

}
