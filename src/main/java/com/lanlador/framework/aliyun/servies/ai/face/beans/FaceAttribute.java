package com.lanlador.framework.aliyun.servies.ai.face.beans;

/**
 * 人脸属性识别结果
 */
public class FaceAttribute extends RetBean {
    private int face_num;
    private float[] face_rect;
    private int[] gender;
    private int[] age;

    public int getFace_num() { return face_num; }
    public void setFace_num(int face_num) { this.face_num = face_num; }
    public float[] getFace_rect() { return face_rect; }
    public void setFace_rect(float[] face_rect) { this.face_rect = face_rect; }
    public int[] getGender() { return gender; }
    public void setGender(int[] gender) { this.gender = gender; }
    public int[] getAge() { return age; }
    public void setAge(int[] age) { this.age = age; }
}
