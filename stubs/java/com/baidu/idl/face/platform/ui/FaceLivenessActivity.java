/*
 * Stand-in for the Baidu face SDK's liveness screen. It shows a camera area and a tip; when it is
 * shown it asks the SDK's licence check, and as the check refuses it reports
 * FaceStatusEnum.Error_License through onLivenessCompletion and stays open (the user backs out).
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {

    protected boolean mIsCompletion = false;
    protected TextView mTipsTopView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mTipsTopView = new TextView(this);
        mTipsTopView.setTextColor(Color.WHITE);
        mTipsTopView.setGravity(Gravity.CENTER);
        mTipsTopView.setText("请将脸移入取景框");
        root.addView(mTipsTopView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsCompletion && !FaceSDKManager.getInstance().isLicenseValid()) {
            String msg = "人脸识别授权失败(" + FaceSDKManager.getInstance().getLicenseState() + ")";
            mTipsTopView.setText(msg);
            onLivenessCompletion(FaceStatusEnum.Error_License, msg, new HashMap<String, String>());
        }
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        if (mIsCompletion) {
            return;
        }
        if (status == FaceStatusEnum.OK) {
            mIsCompletion = true;
        }
    }
}
