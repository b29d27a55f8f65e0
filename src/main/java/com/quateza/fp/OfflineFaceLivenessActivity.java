/*
 * Runs the face SDK's liveness check with three actions and returns one captured image as a JPEG
 * file. The configuration draws two distinct actions at random from Eye, HeadLeft and HeadRight
 * and always adds HeadDown. The "faceStatus" int extra of the launching intent, default 1, picks
 * which Base64 image from the completion map is saved, and missing keys fall back to "bestImage0".
 * The temp file path is returned under "bestimage_path" with RESULT_OK, and a timeout closes the
 * activity without a result.
 */
package com.quateza.fp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.quateza.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class OfflineFaceLivenessActivity extends FaceLivenessActivity {
    private AlertDialog.Builder dialogBuilder;
    List<LivenessTypeEnum> livenessTypes = new ArrayList<>();
    /**
     * Pool for the random actions; its three entries match the bound passed to nextInt.
     */
    private LivenessTypeEnum[] livenessChoices = {LivenessTypeEnum.Eye,
            LivenessTypeEnum.HeadLeft, LivenessTypeEnum.HeadRight};
    private String bestImagePath;
    private static final int JPEG_QUALITY = 100;
    /**
     * Stays 1 unless the intent supplies another value; only saveBestImage reads it.
     */
    private int faceStatus = 1;
    private static final int TIMEOUT_CODE = 801;
    private static final int CROP_FACE_SIZE = 800;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFaceSdk();
        Intent i = this.getIntent();
        faceStatus = i.getIntExtra("faceStatus", 1);
        dialogBuilder = new AlertDialog.Builder(this);
    }

    private void initFaceSdk() {
        FaceSDKManager.getInstance().initialize(this,
                FaceLicenseConfig.licenseId,
                FaceLicenseConfig.licenseFileName);
        //以下参数可根据自己需要配置
        configureLiveness();
    }

    private void configureLiveness() {
         FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        //设置可用的起始动作
        Set<LivenessTypeEnum> set = new HashSet<>();
        Random random = new Random();
        while (set.size() < 2) {
            set.add(livenessChoices[random.nextInt(3)]);
        }
        // HashSet iteration follows hash order, so the list order is not the draw order.
        for (LivenessTypeEnum liveness : set) {
            livenessTypes.add(liveness);
        }
        // HeadDown is always requested, so of the four faceStatus choices only 1 maps to a
        // guaranteed action.
        livenessTypes.add(LivenessTypeEnum.HeadDown);
        //可根据需要添加其他动作
        config.setLivenessTypeList(livenessTypes);
        config.setLivenessRandom(true);
        config.setBlurnessValue(0.1f);
        config.setBrightnessValue(40);
        config.setCropFaceValue(800);
        config.setHeadPitchValue(8);
        config.setHeadRollValue(8);
        config.setHeadYawValue(8);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);
        config.setCheckFaceQuality(true);
        config.setSound(true);
        FaceSDKManager.getInstance().setFaceConfig(config);

    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            ToastUtils.showToast(this.getApplicationContext(),"活体检测成功");
            saveBestImage(base64ImageMap);
            Intent intent = new Intent();
            intent.putExtra("bestimage_path", bestImagePath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            // No setResult before finish, so the caller receives RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void saveBestImage(HashMap<String, String> base64ImageMap) {
        // This starting value covers faceStatus values outside 1 to 4.
        String bestImage = base64ImageMap.get("bestImage0");

        if (faceStatus == 1) {
            bestImage = base64ImageMap.get("HeadDown");
        } else if (faceStatus == 2) {
            // Mouth is not among the configured actions, so this key may be absent, and the
            // fallback below then applies.
            bestImage = base64ImageMap.get("Mouth");
        } else if (faceStatus == 3) {
            // Eye is configured only when one of the two random draws picked it.
            bestImage = base64ImageMap.get("Eye");
        } else if (faceStatus == 4) {
            bestImage = base64ImageMap.get("bestImage0");
        }
        // A key missing from the map falls back to the "bestImage0" entry.
        if (bestImage == null) {
            bestImage = base64ImageMap.get("bestImage0");
        }
        Bitmap bitmap = base64ToBitmap(bestImage);
        File toFile = null;
        try {
            toFile = File.createTempFile("face", ".jpg");
            FileOutputStream fos = new FileOutputStream(toFile);
            try {
                // 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            } finally {
                fos.close();
            }
            // Stays null when writing fails, and the caller then gets RESULT_OK with a null path.
            bestImagePath = toFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    public static Bitmap base64ToBitmap(String base64Data) {
        // 2: decode without line wrapping
        byte[] bytes = Base64Utils.decode(base64Data, 2);
        // decodeByteArray returns null when the bytes do not form a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
