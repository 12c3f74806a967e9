/*
 * Chrome client for the cart WebView that grants location requests and starts a
 * camera-then-storage permission flow before a file chooser is served.
 */
package app.web.client;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import net.velnebex.passport.android.fragment.web.CartWebFragment;

public class CartChromeClient extends WebChromeClient {
    public final CartWebFragment fragment;

    public CartChromeClient(CartWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants geolocation for the requesting origin without asking WebView to retain the
        // decision.
        callback.invoke(origin, true, false);
    }

    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback and params are stored on the fragment so the permission handling can finish
        // the file chooser later. Request code 1002 marks the camera request.
        this.fragment.filePathCallback = filePathCallback;
        this.fragment.fileChooserParams = fileChooserParams;

        if (ContextCompat.checkSelfPermission(this.fragment.getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            this.fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1002);
        } else {
            this.fragment.checkStoragePermission();
        }

        // Returning true tells WebView the app owns filePathCallback and must call it eventually,
        // on either permission path.
        return true;
    }
}
