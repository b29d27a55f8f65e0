package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.fp.OfflineFaceLivenessActivity;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ocr.CardRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import backend.State;

/** Real name: ID card sides (album), bank card (photographed with the scan screen), face capture, submit. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends Ui2TestBase {

    /** Picks a picture of the ID card side from the album in step 1's photo menu. */
    private void pickIdCardSide(RealNameActivity_A a, String side) throws Exception {
        ByWord.tap(a, side);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo).performClick();
        File f = new File(app.getFilesDir(), "id" + side + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(f.getPath());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", picked));
        driver.settle();
        Thread.sleep(1100); // taps less than 1 s apart are dropped by the app
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures are decoded as in a run of the app
    public void bankCardFaceAndSubmitPassRealName() throws Exception {
        State.User u = signIn("13800014001", "pass1234");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allowed the camera
        RealNameActivity_A step1 = open(RealNameActivity_A.class, new Intent().putExtra("auth", 1));
        pickIdCardSide(step1, "扫描身份证正面");
        pickIdCardSide(step1, "扫描身份证反面");
        ((EditText) step1.findViewById(R.id.et_name)).setText("张三");
        ((EditText) step1.findViewById(R.id.et_cardNum)).setText("11010519491231002X");
        click(step1, R.id.btn_next);
        RealNameActivity_B step2 = open(RealNameActivity_B.class, shadowOf(step1).getNextStartedActivityForResult().intent);

        ByWord.tap(step2, "扫描银行卡正面"); // bank card photo: the scan screen
        driver.settle();
        ScanBankActivity scan = (ScanBankActivity) next();
        byte[] frame = new byte[scan.camera.getParameters().getPreviewSize().width * scan.camera.getParameters().getPreviewSize().height * 3 / 2];
        shadowOf(scan.camera).invokePreviewCallback(frame);
        click(scan, R.id.take_photo);
        shadowOf(step2).receiveResult(shadowOf(step2).getNextStartedActivityForResult().intent, shadowOf(scan).getResultCode(), null);
        driver.settle();

        ByWord.tap(step2, "上传本人采集照"); // face capture (its licence check is passed by the test)
        driver.settle();
        File face = new File(app.getFilesDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent faceIntent = shadowOf(step2).getNextStartedActivityForResult().intent;
        assertEquals(OfflineFaceLivenessActivity.class.getName(), faceIntent.getComponent().getClassName());
        shadowOf(step2).receiveResult(faceIntent, Activity.RESULT_OK, new Intent().putExtra("bestimage_path", face.getPath()));
        driver.settle();

        ((EditText) step2.findViewById(R.id.et_bankNum)).setText("62170012345678907");
        driver.settle();
        assertEquals("建设银行", ((TextView) step2.findViewById(R.id.tv_bankName)).getText().toString());
        ((EditText) step2.findViewById(R.id.et_phone)).setText("13800014001");
        ((CheckBox) step2.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(step2, R.id.btn_next);
        driver.settle();
        assertEquals(3, u.info.get("u_auth_status"));
        assertEquals("张三", u.info.get("u_real_name"));
        assertTrue(step2.isFinishing());
    }

    @Test
    @Config(qualifiers = "land", shadows = ShadowYuvImage.class) // the scan screen runs in landscape
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real picture decoding of the camera frame
    public void idCardFrontIsScannedWithTheCamera() throws Exception {
        signIn("13800014002", "pass1234");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RealNameActivity_A step1 = open(RealNameActivity_A.class, new Intent().putExtra("auth", 1));
        ByWord.tap(step1, "扫描身份证正面");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photograph).performClick();
        driver.settle();
        Intent scanIntent = shadowOf(step1).getNextStartedActivityForResult().intent;
        ScanCardActivity scan = open(ScanCardActivity.class, scanIntent);
        CardRecognizer.presentCard("张三", "11010519491231002X", ""); // the card held in front of the camera
        SurfaceView surface = scan.findViewById(R.id.surfaceViwe);
        scan.surfaceCreated(surface.getHolder()); // the preview surface is up
        Field cameraField = ScanCardActivity.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // a grey frame of the preview
        java.util.Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        driver.settle();
        CardRecognizer.presentCard(null, null, null); // the card taken away
        assertTrue(scan.isFinishing());
        shadowOf(step1).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        driver.settle();
        assertEquals("张三", ((EditText) step1.findViewById(R.id.et_name)).getText().toString());
        assertEquals("11010519491231002X", ((EditText) step1.findViewById(R.id.et_cardNum)).getText().toString());
    }

    /** A photo is previewed: 取消 goes back to the camera, 确定 hands the photo on. */
    @Test
    public void takenPhotoIsPreviewedThenConfirmed() throws Exception {
        ScanTakepicActivity take = open(ScanTakepicActivity.class, new Intent());
        for (int tap : new int[]{R.id.tv_cancle, R.id.tv_confrim}) {
            Camera.Size size = take.camera.getParameters().getPreviewSize();
            shadowOf(take.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            click(take, R.id.take_photo);
            Intent previewIntent = shadowOf(take).getNextStartedActivityForResult().intent;
            RealNamePicActivity preview = open(RealNamePicActivity.class, previewIntent);
            assertNotNull(((ImageView) preview.findViewById(R.id.img_bitmap)).getDrawable());
            click(preview, tap);
            shadowOf(take).receiveResult(previewIntent, shadowOf(preview).getResultCode(), null);
        }
        assertTrue(take.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());
    }

    /** The one-page form (no screen opens it now): the bank comes from the card number; the submit needs the ID pictures it reads from earlier steps. */
    @Test
    public void onePageFormFindsTheBankAndAsksForThePictures() throws Exception {
        State.User u = signIn("13800014003", "pass1234");
        RealNameActivity_C form = open(RealNameActivity_C.class, new Intent());
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_cardNum)).setText("11010519491231002X");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800014003");
        ((EditText) form.findViewById(R.id.et_bankNum)).setText("62170012345678907");
        driver.settle();
        assertEquals("建设银行", ((TextView) form.findViewById(R.id.tv_bankName)).getText().toString());
        ((CheckBox) form.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(form, R.id.btn_confirm);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertEquals("请上传身份证照片", toast());
        assertFalse(form.isFinishing());
        assertFalse("张三".equals(u.info.get("u_real_name")));
    }
}
