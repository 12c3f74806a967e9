/*
 * Shows a camera preview in a SurfaceView and scans it for EAN-8 and EAN-13 barcodes. startCamera
 * opens the camera before the surface exists, surfaceCreated attaches the preview, and
 * surfaceChanged picks a preview size and orientation. surfaceChanged then starts two handler
 * loops: one re-triggers autofocus every 3000 ms, and one registers previewCallback. That callback
 * unregisters itself for each frame and rotates the luminance plane when swapped is set. It then
 * decodes a centered crop matching previewView, reports hits to scanListener, and re-arms the loop
 * after 500 ms, or after 10000 ms when a barcode was found.
 */
package widget.ui;

import app.util.AppUtils;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.oned.OneDReader;


import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class BarcodeCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    /**
     * Handles one frame at a time: it clears itself on entry and is registered again only by
     * previewRunnable, so decoding runs at most once per posted delay.
     */
    public final Camera.PreviewCallback previewCallback;
    public Handler autoFocusHandler = null;
    public Handler previewHandler = null;
    public Runnable autoFocusRunnable = null;
    public Runnable previewRunnable = null;

    public View previewView = null;

    public Camera camera;

    public int rotation = 0;
    public ScanResultListener scanListener = null;
    public boolean swapped = false;

    public int cameraIndex = -1;

    public BarcodeCameraView(Context context, View previewView, int rotation, int cameraIndex){
        super(context);
        previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                BarcodeCameraView.this.camera.setPreviewCallback(null);
                // A view that is not yet laid out keeps the callback registered so frames keep
                // arriving; otherwise only the posted previewRunnable brings it back.
                if (getWidth() == 0) {
                    BarcodeCameraView.this.camera.setPreviewCallback(BarcodeCameraView.this.previewCallback);
                }
                int delay = 500;
                byte[] fixedData = null;
                int prevWidth = camera.getParameters().getPreviewSize().width;
                int prevHeight = camera.getParameters().getPreviewSize().height;
                if (swapped) {
                    try {
                        fixedData = new byte[data.length];
                        // Rotates the luminance plane 90° clockwise: source pixel (x = dataEnd, y
                        // = dataStart) lands at row x, column H-1-y of an image H wide. With W =
                        // 640 and H = 480, pixel (0,0) goes to index 479, the right end of the
                        // first row. Only the first W*H bytes are written, which is the part
                        // PlanarYUVLuminanceSource reads.
                        for (int dataStart = 0; dataStart < prevHeight; dataStart++) {
                            for (int dataEnd = 0; dataEnd < prevWidth; dataEnd++) {
                                fixedData[dataEnd * prevHeight + prevHeight - dataStart - 1] = data[dataStart * prevWidth + dataEnd];
                            }
                        }
                        // The frame dimensions swap so they match the rotated buffer.
                        int rotatedWidth = prevHeight;
                        prevHeight = prevWidth;
                        prevWidth = rotatedWidth;
                    }
                    catch (Exception e) {
                        AppUtils.log();
                        e.getLocalizedMessage();
                        // A failed rotation leaves fixedData null, so decoding is skipped and only
                        // the loop is re-armed.
                        fixedData = null;
                    }

                }
                else {
                    fixedData = data;
                }

                // Crop size is previewView scaled from this view to the (rotated) frame, axis by
                // axis, then capped to the frame.
                float width = ((float)previewView.getWidth() * prevWidth) / ((float)getWidth());
                // Example: a previewView 400 px wide inside a view 800 px wide, over a frame 480
                // px wide, gives a crop 240 px wide.
                float height = ((float)previewView.getHeight() * prevHeight) / ((float)getHeight());

                // Capping keeps the crop inside the frame, because PlanarYUVLuminanceSource
                // rejects a crop rectangle larger than its data.
                if (prevWidth < width) width = prevWidth;
                if (prevHeight < height) height = prevHeight;

                if (fixedData != null)
                {
                    // Left and top center the crop. With a 480 px frame and a 240 px crop, left is
                    // (int)(240 - 120 + 0.5) = 120. prevWidth / 2 is integer division, so an odd
                    // size rounds down first.
                    PlanarYUVLuminanceSource pls = new PlanarYUVLuminanceSource(fixedData, prevWidth, prevHeight, (int) (((float)(prevWidth / 2) - width / 2.0F) + 0.5F), (int)(((float)(prevHeight / 2) - height / 2.0F) + 0.5f), (int)width, (int)height, false);
                    BinaryBitmap bbmp = new BinaryBitmap(new HybridBinarizer(pls));
                    OneDReader reader;
                    try
                    {
                        HashMap<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
                        // Only EAN-8 and EAN-13 are tried, and the same hints go both to the
                        // reader's constructor and to decode.
                        Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
                        formats.add(BarcodeFormat.EAN_8);
                        formats.add(BarcodeFormat.EAN_13);
                        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
                        reader = new MultiFormatOneDReader(hints);
                        // decode throws when no barcode is found. The empty catch then keeps delay
                        // at 500, so the next frame is tried soon, and the listener is not called.
                        Result result = reader.decode(bbmp, hints);
                        // Wait longer before scanning again after a successful read
                        delay = 10000;
                        if (scanListener != null)
                            scanListener.onBarcodeDetected(result);
                    }
                    catch(Exception e) {
                    }
                }
                // Re-posting the runnable here is what brings the next frame, because the callback
                // was cleared on entry.
                if (previewHandler != null && previewRunnable != null)
                    previewHandler.postDelayed(previewRunnable, delay);
            }
        };

        this.previewView = previewView;
        this.rotation = rotation;
        this.cameraIndex = cameraIndex;

        this.registerSurfaceCallback();
    }

    /**
     * Maps rotation 0-3 to degrees and returns (360 - degrees + 90) % 360. It then turns the
     * result back 90° when that angle disagrees with the configuration orientation (2 landscape, 1
     * portrait). Example: rotation 0 gives 90; in landscape it becomes (90 + 270) % 360 = 0, in
     * portrait it stays 90. Any rotation outside 0-3 counts as 0.
     */
    private int getCameraDisplayOrientation() {
        int degrees = 0;
        int result = 0;
        if (this.rotation == 0)
            degrees = 0;
        else if (this.rotation == 1)
            degrees = 90;
        else if (this.rotation == 2)
            degrees = 180;
        else if (this.rotation == 3)
            degrees = 270;
        result = 360 - degrees + 90;
        result %= 360;
        Configuration config = this.getContext().getResources().getConfiguration();
        if ((config.orientation == 2 && (result == 90 || result == 270))
                || (config.orientation == 1 && (result == 0 || result == 180))) {
            result = ((result + 270) % 360);
        }
        return result;
    }

    /**
     * Treats the target as landscape by putting the larger side in width, then keeps sizes whose
     * width/height is within 0.05 of that ratio. A kept size replaces the current pick only if its
     * height is closer to the target and it is smaller than the pick in both dimensions, so list
     * order matters. Example: a 1080x1920 surface gives ratio 1920/1080 ≈ 1.78 and target height
     * 1080. If no size matches the ratio, the size with the closest height wins, the earliest on
     * ties. A null list returns null.
     */
    public final Camera.Size findBestPreviewSize(List<Camera.Size> supportedPreviewSizes, int width, int height) {

        int targetHeight = height;
        if (width < height) {
            targetHeight = width;
            width = height;
        }
        float targetRatio = (float) width / targetHeight;
        if (supportedPreviewSizes == null)
            return null;

        Camera.Size optimalSize = null;
        float minDiffHeight = Float.MAX_VALUE;

        for (Camera.Size previewSize : supportedPreviewSizes) {
            float ratio = (float) previewSize.width / previewSize.height;
            if (Math.abs(ratio - targetRatio) > 0.05F)
                continue;
            if (Math.abs(previewSize.height - targetHeight) < minDiffHeight &&
                    (optimalSize == null || (optimalSize.width > previewSize.width && optimalSize.height > previewSize.height))) {
                optimalSize = previewSize;
                minDiffHeight = Math.abs(previewSize.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            minDiffHeight = Float.MAX_VALUE;
            for (Camera.Size size : supportedPreviewSizes) {
                if (Math.abs(size.height - targetHeight) < minDiffHeight) {
                    optimalSize = size;
                    minDiffHeight = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public final void registerSurfaceCallback() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Must run before the surface is created, because surfaceCreated and surfaceChanged use
     * camera. The handlers are made on the calling thread, so both loops run on its looper.
     * swapped is only ever set to true in this class.
     */
    public void startCamera() {
        if (previewHandler == null)
            previewHandler = new Handler();

        if (autoFocusHandler == null)
            autoFocusHandler = new Handler();

        camera = (cameraIndex < 0) ? Camera.open() : Camera.open(cameraIndex);
        camera.stopPreview();

        // Preview size and orientation are set in surfaceChanged; here the parameters are read and
        // written back unchanged.
        Camera.Parameters parameters = camera.getParameters();

        int angle = getCameraDisplayOrientation();
        if (angle == 90 || angle == 270)
            swapped = true;

        camera.setParameters(parameters);
        camera.startPreview();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // An IOException releases the camera and sets it to null, so surfaceChanged then
            // returns early. Any other exception, including one from a camera that is still null,
            // is ignored.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            camera.release();
            camera = null;
        } catch (Exception e) {
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null)
            return;
        // The preview is stopped before its size changes and started again after setParameters.
        camera.stopPreview();
        Camera.Parameters parameters = camera.getParameters();

        Camera.Size size = findBestPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
        parameters.setPreviewSize(size.width, size.height);

        parameters.getSupportedPictureSizes();

        camera.setDisplayOrientation(getCameraDisplayOrientation());
        int angle = getCameraDisplayOrientation();
        if (angle == 90 || angle == 270)
            swapped = true;

        camera.setParameters(parameters);
        camera.startPreview();
        // Each loop is created only once per view. Later surface changes reconfigure the camera
        // but post nothing new.
        if (autoFocusRunnable == null) {
            // Every 3000 ms, restarts autofocus on devices that report the autofocus feature. It
            // posts itself again only while autoFocusRunnable is non-null.
            autoFocusRunnable = new Runnable() {
                @Override
                public void run() {
                    if (camera != null && autoFocusRunnable != null) {
                        if (getContext().getApplicationContext().getPackageManager()
                                .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                            if (camera != null) {
                                try {
                                    camera.cancelAutoFocus();
                                    camera.autoFocus(BarcodeCameraView.this);
                                } catch (Exception e) {

                                    // Autofocus failed: restart the preview and stop the autofocus loop
                                    if (getWidth() > 0) {
                                        // Removing the runnable from the view's handler and
                                        // nulling autoFocusRunnable makes the repost check at the
                                        // end of run fail, which ends the loop. The preview is
                                        // then set up again from the view's own size.
                                        getHandler().removeCallbacks(autoFocusRunnable);
                                        autoFocusRunnable = null;
                                        autoFocusRunnable = null;
                                        camera.stopPreview();
                                        Camera.Parameters parameters = camera.getParameters();

                                        Camera.Size size = findBestPreviewSize(parameters.getSupportedPreviewSizes(), getWidth(), getHeight());
                                        parameters.setPreviewSize(size.width, size.height);

                                        parameters.getSupportedPictureSizes();

                                        camera.setDisplayOrientation(getCameraDisplayOrientation());
                                        int angle = getCameraDisplayOrientation();
                                        if (angle == 90 || angle == 270)
                                            swapped = true;

                                        camera.setParameters(parameters);
                                        camera.startPreview();
                                        // From here on the new previewHandler is used; a
                                        // previewRunnable already posted on the old one still
                                        // runs.
                                        previewHandler = new Handler();
                                        autoFocusRunnable = null;
                                    }
                                    AppUtils.log();
                                    e.getLocalizedMessage();
                                }
                            }
                        }
                    }
                    if (autoFocusHandler != null && autoFocusRunnable != null)
                        autoFocusHandler.postDelayed(autoFocusRunnable, 3000);
                }
            };
            if (autoFocusHandler != null && autoFocusRunnable != null)
                autoFocusHandler.postDelayed(autoFocusRunnable, 3000);
        }
        if (previewRunnable == null) {
            // Registers previewCallback. The callback posts this runnable again after each frame,
            // so this is the only place where frames are requested.
            previewRunnable = new Runnable() {
                @Override
                public void run() {
                    if (previewHandler != null && camera != null)
                        camera.setPreviewCallback(previewCallback);
                }
            };
            // The first scan waits 500 ms after the preview starts; previewHandler was created in
            // startCamera.
            previewHandler.postDelayed(previewRunnable, 500);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    /**
     * onBarcodeDetected receives the ZXing Result and is called from previewCallback each time a
     * decode succeeds.
     */
    public abstract static class ScanResultListener {
        public abstract void onBarcodeDetected(Result result);
    }

    public void setScanBarcodeListener(ScanResultListener listener) {
        scanListener = listener;
    }
}
