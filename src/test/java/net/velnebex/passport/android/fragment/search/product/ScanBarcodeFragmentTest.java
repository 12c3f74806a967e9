package net.velnebex.passport.android.fragment.search.product;

import static app.api.request.ApiTestSupport.find;
import static net.velnebex.passport.android.view.fragment.shopping.ShoppingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import net.velnebex.passport.android.ModalActivity;
import net.velnebex.passport.android.fragment.web.MultipleChoiceProductWebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

import stub.server.StubServer;

/** The barcode scanner: a preview frame from the (shadow) back camera opens the product page. */
@RunWith(RobolectricTestRunner.class)
public class ScanBarcodeFragmentTest {
    private static final int SIZE = 480;
    private StubServer server;

    @Before
    public void setUp() {
        server = startSignedIn();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
        server.stop();
    }

    @Test
    public void frameWithAnEan13OpensTheProductPageOfThatCode() throws Exception {
        assertEquals("4550002000011", scan(SIZE, SIZE));
    }

    @Test
    public void aWidePreviewIsTurnedWithItsOwnSidesAndScans() throws Exception {
        assertEquals("4550002000011", scan(640, SIZE));
    }

    /** The jan code of the product page that one preview frame of the given size opens. */
    private static String scan(int width, int height) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModalActivity.class)
                .putExtra("fragmentClass", ScanBarcodeFragment.class);
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        ScanBarcodeFragment scan = find(modal, ScanBarcodeFragment.class);
        Camera camera = scan.barcodeScanner.camera;

        // The device: its preview size, then the surface comes up (upright, so sides swapped).
        ShadowCamera.ShadowParameters parameters = Shadow.extract(camera.getParameters());
        parameters.initSupportedPreviewSizes();
        parameters.addSupportedPreviewSize(width, height);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(scan.barcodeScanner)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, height, width);
        }
        // The first frame is asked for half a second after the preview starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(camera).invokePreviewCallback(frame("4550002000011", width, height));

        MultipleChoiceProductWebFragment product = find(modal, MultipleChoiceProductWebFragment.class);
        return product.getArguments().getString("jan_code");
    }

    /**
     * An NV21 frame as the sensor of a phone held upright sees it: the bars run across the rows, so
     * that the view's quarter turn makes them upright. The code is 200 px wide, centred.
     */
    private static byte[] frame(String ean, int width, int height) throws Exception {
        BitMatrix code = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 200, 1);
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            int column = height - 1 - y - (height - 200) / 2;
            boolean black = column >= 0 && column < 200 && code.get(column, 0);
            for (int x = 0; x < width; x++) {
                data[y * width + x] = (byte) (black ? 16 : 235);
            }
        }
        return data;
    }
}
