// Stand-in for the face SDK's camera helper (com.baidu.idl.face.platform.ui.utils.CameraUtils).
package com.baidu.idl.face.platform.ui.utils;

import android.hardware.Camera;

public class CameraUtils {
    public static void releaseCamera(Camera camera) {
        if (camera != null) {
            try {
                camera.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
