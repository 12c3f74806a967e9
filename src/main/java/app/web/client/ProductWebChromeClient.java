/*
 * A WebChromeClient for the product web fragment that grants each geolocation request without
 * retaining the grant and sends file-chooser requests through the fragment's permission flow. The
 * chooser callback and params are stored on the fragment first. Then it either asks for camera
 * permission with request code 1002 or, if that is already granted, goes on to the storage check.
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

import net.velnebex.passport.android.fragment.web.MultipleChoiceProductWebFragment;

public class ProductWebChromeClient extends WebChromeClient {

  public final MultipleChoiceProductWebFragment fragment;

  public ProductWebChromeClient(MultipleChoiceProductWebFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onGeolocationPermissionsShowPrompt(String origin,
      GeolocationPermissions.Callback callback) {
    // true allows the request, and false means the grant is not retained.
    callback.invoke(origin, true, false);
  }

  @Override public boolean onShowFileChooser(WebView mWebView,
      ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
    fragment.filePathCallback = filePathCallback;
    fragment.fileChooserParams = fileChooserParams;
    if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED) {
      fragment.requestPermissions(new String[] { Manifest.permission.CAMERA }, 1002);
    } else {
      fragment.checkStoragePermission();
    }
    // Returning true tells the WebView that the fragment now owns filePathCallback and must invoke
    // it.
    return true;
  }
}
