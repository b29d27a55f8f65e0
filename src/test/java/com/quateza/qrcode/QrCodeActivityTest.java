package com.quateza.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quateza.qrcode.a.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

import backend.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest extends BackendTest {

    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the camera frame of a printed QR code is decoded and handed back as the result */
    @Test
    public void scannedCodeIsReturnedToTheCaller() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class)
                .putExtra("title", "扫一扫").putExtra("money", "12.00");
        ActivityController<QrCodeActivity> controller = Robolectric.buildActivity(QrCodeActivity.class, intent).setup();
        QrCodeActivity activity = controller.get();
        SurfaceView surface = findSurface(activity.getWindow().getDecorView());
        activity.surfaceCreated(surface.getHolder());

        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        BitMatrix matrix = new QRCodeWriter().encode("PAYCODE-28763511", BarcodeFormat.QR_CODE,
                Math.min(width, height), Math.min(width, height));
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean black = x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y);
                nv21[y * width + x] = (byte) (black ? 16 : 235);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("PAYCODE-28763511", shadowOf(activity).getResultIntent().getStringExtra(QrCodeActivity.EXTRA_RESULT));
    }
}
