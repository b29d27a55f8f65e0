/*
 * Runs the face SDK's liveness check with a single Eye action and returns the captured face as a
 * JPEG file. onCreate initializes the SDK singleton with the license from FaceLicenseConfig, then
 * writes a configuration back to it. On a successful completion the "Eye" image is decoded from
 * Base64 and written to a temp file. Its path goes back to the caller under "bestimage_path" with
 * RESULT_OK. On a timeout the activity closes without setting a result.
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
import java.util.List;

public class AccountFaceLivenessActivity extends FaceLivenessActivity {


    /**
     * Filled by configureLiveness; with only Eye added, the check asks for that one action.
     */
    List<LivenessTypeEnum> livenessTypes = new ArrayList<>();
    private AlertDialog.Builder dialogBuilder;
    private String bestImagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFaceSdk();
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
        // Reads the singleton's current config, changes it and stores it back, so these settings
        // also hold for any later user of the same FaceSDKManager.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        livenessTypes.add(LivenessTypeEnum.Eye);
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
        // Both the OK status and the inherited mIsCompletion flag must hold. Any other non-timeout
        // status matches neither branch and leaves the activity open.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            ToastUtils.showToast(this.getApplicationContext(),"活体检测成功");
            saveBestImage(base64ImageMap);
            Intent intent = new Intent();
            // Stays null when saving failed, so the caller can receive RESULT_OK with a null path.
            intent.putExtra("bestimage_path", bestImagePath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            // No setResult before finish, so the caller sees RESULT_CANCELED, an activity's
            // default result.
            ToastUtils.showToast(this,"检测采集超时");
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void saveBestImage(HashMap<String, String> base64ImageMap) {
        Bitmap bitmap = base64ToBitmap(base64ImageMap.get("Eye"));
        File toFile = null;
        try {
            // createTempFile generates a unique name in the temp directory; the file is not
            // deleted here.
            toFile = File.createTempFile("face", ".jpg");
            FileOutputStream fos = new FileOutputStream(toFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
            bestImagePath = toFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * decodeByteArray returns null when the bytes do not form a decodable image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // 2: decode without line wrapping
        byte[] bytes = Base64Utils.decode(base64Data, 2);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
