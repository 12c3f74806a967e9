/*
 * Scans product barcodes with the back camera and opens a product choice page for the code it
 * reads. onCreate picks the first back-facing camera id and finishes the activity if there is
 * none; onCreateView builds a BarcodeCameraView with that id and the display rotation and places
 * it in the layout. onResume starts the camera and onPause releases it and clears its pending
 * autofocus and preview tasks, so barcodeScanner must be created in onCreateView before either
 * runs. On a detection the frame animation plays and, after 500 ms,
 * MultipleChoiceProductWebFragment opens with the scanned text as "jan_code".
 */
package net.velnebex.passport.android.fragment.search.product;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.zxing.Result;

import app.payment.request.PaymentParams;
import app.util.TrackingHelper;
import widget.ui.BarcodeCameraView;

import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.fragment.web.MultipleChoiceProductWebFragment;
import net.velnebex.passport.android.my.R;

public class ScanBarcodeFragment extends MujiBaseFragment {
  /** カメラ */
  public int cameraId = 0;

  /** BarcodeCameraView */
  public BarcodeCameraView barcodeScanner = null;
  
  /**
   * 指定の画面を開く
   */
  public static void openFragment(ScanBarcodeFragment fragment, Fragment target, Bundle arguments) {
    // Passes a null target and null request code because no result is expected back.
    fragment.openFragment(target, arguments, null, null);
  }
  
  @Override
  public void onPause() {
    super.onPause();
    // カメラを解放する
    Camera camera = barcodeScanner.camera;
    if (camera != null) {
      camera.stopPreview();
      barcodeScanner.camera.setPreviewCallback(null);
      barcodeScanner.camera.release();
      barcodeScanner.camera = null;
    }
    // Drops any pending autofocus or decode task from the handler it was posted on, so none of
    // them runs while paused.
    barcodeScanner.autoFocusHandler.removeCallbacks(barcodeScanner.autoFocusRunnable);
    barcodeScanner.autoFocusRunnable = null;
    barcodeScanner.previewHandler.removeCallbacks(barcodeScanner.previewRunnable);
    barcodeScanner.previewRunnable = null;
  }
  
  @Override
  public void onResume() {
    // analyticsトラッキング
    new TrackingHelper(this.getContext()).trackPage(
        this.getActivity(),
        this.getString(R.string.page_name_search_barcode),
        new PaymentParams()
    );
    super.onResume();
    // Reopens the camera that onPause released, so scanning resumes each time the screen returns.
    barcodeScanner.startCamera();
  }
  
  /**
   * ActionBar周りの設定
   */
  @Override
  public void initViews() {
    hideActionBarViews();
    setActionBarTitleWithDescription(getString(R.string.page_title_scan_barcode), getString(R.string.accessibility_page_title_scan_barcode));
    showBackButton();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean hasCameraFacingBack = false;

    // Takes the first back-facing camera; with camera 0 facing front and camera 1 back, cameraId
    // becomes 1.
    int cameras = Camera.getNumberOfCameras();
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < cameras; i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        cameraId = i;
        hasCameraFacingBack = true;
        break;
      }
    }

    // With no back camera, cameraId stays 0 and the host activity is finished.
    if (!hasCameraFacingBack) {
      getActivity().finish();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState)
  {
    // Inflates through the activity's inflater, not the one passed in, with attachToRoot false.
    View layout = getActivity().getLayoutInflater().inflate(R.layout.scan_barcode, container, false);
    // The view gets the scan area, the current display rotation and the cameraId chosen in
    // onCreate.
    barcodeScanner = new BarcodeCameraView(this.getActivity(), layout.findViewById(R.id.barcode_scan_area), getActivity().getWindowManager().getDefaultDisplay().getRotation(), cameraId);
    barcodeScanner.setScanBarcodeListener(new BarcodeCameraView.ScanResultListener() {
      @Override
      public void onBarcodeDetected(Result result) {
        // 読み取った直後に枠のアニメーションを表示する
        final Activity activity = getActivity();
        // A detection can arrive after the fragment has detached, so it stops when there is no
        // activity or view.
        if (activity == null) {
          return;
        }
        View view = getView();
        if (view == null) {
          return;
        }

        // The frame's background has to be an AnimationDrawable for this cast; start plays the
        // scan-frame animation.
        AnimationDrawable barcodeFrame =
            (AnimationDrawable) view.findViewById(R.id.barcode_frame).getBackground();
        barcodeFrame.start();

        // 0.5秒後に遷移する
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            Bundle arguments = new Bundle();
            // jancodeを渡す
            arguments.putString("jan_code", result.getText());
            // Only the barcode is known here, so the category list is null and the name and share
            // URL are empty.
            arguments.putStringArrayList("all_category_string", null);
            arguments.putString("product_name", "");
            arguments.putString("share_url", "");

            // 選択肢ページに飛ばす
            MultipleChoiceProductWebFragment multipleChoiceProductWebFragment = new MultipleChoiceProductWebFragment();
            openFragment(ScanBarcodeFragment.this, multipleChoiceProductWebFragment, arguments);
          }
        }, 500);
      }
    });
    // カメラビューを配置する
    ConstraintLayout viewWrapper = (ConstraintLayout) layout.findViewById(R.id.barcode_layout);
    // The camera view is added at runtime because it is built in code, not declared in the layout.
    viewWrapper.addView(barcodeScanner);

    return layout;
  }

}
