// Stand-in for the face SDK's detection settings (com.baidu.idl.face.platform.FaceConfig): it only
// holds the values, as there is no detection engine to read them.
package com.baidu.idl.face.platform;

import java.util.List;

public class FaceConfig {
    public List<LivenessTypeEnum> livenessTypeList;
    public boolean livenessRandom;
    public float blurnessValue;
    public float brightnessValue;
    public int headPitchValue;
    public int headRollValue;
    public int headYawValue;
    public int minFaceSize;
    public float notFaceValue;
    public float occlusionValue;
    public int faceDecodeNumberOfThreads;
    public boolean sound;

    public void setLivenessTypeList(List<LivenessTypeEnum> list) {
        livenessTypeList = list;
    }

    public void setLivenessRandom(boolean random) {
        livenessRandom = random;
    }

    public void setBlurnessValue(float value) {
        blurnessValue = value;
    }

    public void setBrightnessValue(float value) {
        brightnessValue = value;
    }

    public void setHeadPitchValue(int value) {
        headPitchValue = value;
    }

    public void setHeadRollValue(int value) {
        headRollValue = value;
    }

    public void setHeadYawValue(int value) {
        headYawValue = value;
    }

    public void setMinFaceSize(int size) {
        minFaceSize = size;
    }

    public void setNotFaceValue(float value) {
        notFaceValue = value;
    }

    public void setOcclusionValue(float value) {
        occlusionValue = value;
    }

    public void setFaceDecodeNumberOfThreads(int threads) {
        faceDecodeNumberOfThreads = threads;
    }

    public void setSound(boolean on) {
        sound = on;
    }
}
