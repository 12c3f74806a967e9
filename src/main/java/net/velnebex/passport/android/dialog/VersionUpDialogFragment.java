/*
 * Builds an untitled, non-cancelable dialog from a custom layout that asks the user to update the
 * app. The update button tells the host activity through VersionUpListener, when the activity
 * implements it, and opens the store page. The later button only tells the activity. The about
 * button opens a browser dialog for an information page. Each of the three buttons dismisses this
 * dialog at the end of its handler.
 */
package net.velnebex.passport.android.dialog;

import app.util.AppUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;


import net.velnebex.passport.android.common.MujiApplication;
import net.velnebex.passport.android.my.R;

public class VersionUpDialogFragment extends BaseDialogFragment {

    /**
     * バージョンアップするか選択した場合のアクションを通知するリスナー
     */
    public interface VersionUpListener {
        /**
         * 「アップデート」選択時の処理
         */
        void onUpdateRequested();

        /**
         * 「後で」選択時の処理
         */
        void onLaterRequested();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //ダイアログを表示させるレイアウト
        final View view = View.inflate(getContext(), R.layout.dialog_version_up, null);
        final TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(getString(R.string.version_up_dialog_message));

        //Google playストアを表示
        final View showGooglePlayButton = view.findViewById(R.id.showGooglePlayStoreButton);
        showGooglePlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is the host activity, not a target fragment. The store is opened
                // even when the activity does not implement VersionUpListener.
                if(getActivity() != null) {
                    if(getActivity() instanceof VersionUpListener) {
                        ((VersionUpListener)getActivity()).onUpdateRequested();
                    }
                    final String appPackageName = getActivity().getPackageName();
                    // The store address is the resource's format string with this app's package
                    // name filled in.
                    final String url = getString(R.string.market_app_version_up, appPackageName);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                dismiss();
            }
        });

        //キャンセル(後で)ボタン
        final View cancelButton = view.findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (getActivity() instanceof VersionUpListener) {
                        ((VersionUpListener) getActivity()).onLaterRequested();
                    }
                }
                dismiss();
            }
        });

        //新バージョンのアップデートについて
        final View showAboutVersionUpButton = view.findViewById(R.id.aboutVersionUpButton);

        showAboutVersionUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The strings are read through the application context held by MujiApplication,
                // not through this fragment's activity.
                final Context context = MujiApplication.appContext;
                // The browser dialog is shown with request code 1 and this fragment passed along,
                // before this dialog is dismissed.
                OpenBrowserDialogFragment.newInstance(
                    1,
                    AppUtils.buildUrl(
                            context.getString(R.string.url_corporate_domain_version_up),
                            context.getString(R.string.web_url_about_version_up),
                            false
                    ), VersionUpDialogFragment.this, null)
                        .display(getFragmentManager());
                dismiss();
            }
        });

        final Dialog dialog = new Dialog(getActivity());
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Sets the width to 95% of the screen width, truncated; a 1080 px wide screen gives a
            // 1026 px dialog.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
            dialog.getWindow().setAttributes(params);
        }

        // Back presses do not close the dialog, so one of the three buttons has to be used.
        setCancelable(false);
        return dialog;
    }

    @Override
    public String getDialogTag() {
        return "VersionUpDialogFragment";
    }
}
