package app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import net.velnebex.passport.android.AgreementActivity;

/**
 * Answers the terms page's file inputs: the camera permission is asked first (request code 1002,
 * which AgreementActivity.onRequestPermissionsResult handles), then storage, then the chooser opens.
 */
public class AgreementWebChromeClient extends WebChromeClient {
    public final AgreementActivity activity;

    public AgreementWebChromeClient(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A request still open is answered first, or the page waits for it forever.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        activity.fileChooserParams = fileChooserParams;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1002);
        } else {
            activity.checkStoragePermission();
        }
        return true;
    }
}
