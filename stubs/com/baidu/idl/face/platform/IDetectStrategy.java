// Stand-in for the face SDK's detection engine interface (com.baidu.idl.face.platform.IDetectStrategy).
package com.baidu.idl.face.platform;

import android.graphics.Rect;

public interface IDetectStrategy {
    void reset();

    void setDetectStrategySoundEnable(boolean enable);

    void setDetectStrategyConfig(Rect previewRect, Rect detectRect, IDetectStrategyCallback callback);

    void setPreviewDegree(int degree);

    /** Takes one camera preview frame. */
    void detectStrategy(byte[] frame);
}
