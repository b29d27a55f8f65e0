package com.lanlador.framework.aliyun.servies.ai.face.beans;

/**
 * 人脸比对结果
 */
public class FaceVerify extends RetBean {
    private float confidence;
    private float[] thresholds;

    public float getConfidence() { return confidence; }
    public void setConfidence(float confidence) { this.confidence = confidence; }
    public float[] getThresholds() { return thresholds; }
    public void setThresholds(float[] thresholds) { this.thresholds = thresholds; }
}
