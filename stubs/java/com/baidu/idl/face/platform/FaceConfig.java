/*
 * Stand-in for the Baidu face liveness SDK's FaceConfig: the detection settings the app sets.
 */
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

public class FaceConfig {
    float blurnessValue = 0.5f;
    int brightnessValue = 40;
    int cropFaceValue = 400;
    int headPitchValue = 10;
    int headRollValue = 10;
    int headYawValue = 10;
    int minFaceSize = 200;
    float notFaceValue = 0.6f;
    float occlusionValue = 0.5f;
    boolean checkFaceQuality = true;
    int faceDecodeNumberOfThreads = 1;
    List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
    boolean livenessRandom;
    boolean sound = true;

    public void setBlurnessValue(float v) { blurnessValue = v; }
    public void setBrightnessValue(int v) { brightnessValue = v; }
    public void setCropFaceValue(int v) { cropFaceValue = v; }
    public void setHeadPitchValue(int v) { headPitchValue = v; }
    public void setHeadRollValue(int v) { headRollValue = v; }
    public void setHeadYawValue(int v) { headYawValue = v; }
    public void setMinFaceSize(int v) { minFaceSize = v; }
    public void setNotFaceValue(float v) { notFaceValue = v; }
    public void setOcclusionValue(float v) { occlusionValue = v; }
    public void setCheckFaceQuality(boolean v) { checkFaceQuality = v; }
    public void setFaceDecodeNumberOfThreads(int v) { faceDecodeNumberOfThreads = v; }
    public void setLivenessTypeList(List<LivenessTypeEnum> list) {
        livenessTypeList = list == null ? new ArrayList<LivenessTypeEnum>() : list;
    }
    public void setLivenessRandom(boolean v) { livenessRandom = v; }
    public void setSound(boolean v) { sound = v; }
}
