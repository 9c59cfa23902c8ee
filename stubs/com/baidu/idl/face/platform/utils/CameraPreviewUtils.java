// Stand-in for the face SDK's preview-size helper (com.baidu.idl.face.platform.utils.CameraPreviewUtils).
package com.baidu.idl.face.platform.utils;

import android.graphics.Point;
import android.hardware.Camera;

public class CameraPreviewUtils {

    /** The largest supported preview size that fits the screen, else the camera's current one. */
    public static Point getBestPreview(Camera.Parameters parameters, Point screen) {
        Camera.Size current = parameters.getPreviewSize();
        Point best = new Point(current.width, current.height);
        long bestArea = 0;
        if (parameters.getSupportedPreviewSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                long area = (long) size.width * size.height;
                boolean fits = Math.max(size.width, size.height) <= Math.max(screen.x, screen.y)
                        && Math.min(size.width, size.height) <= Math.min(screen.x, screen.y);
                if (fits && area > bestArea) {
                    bestArea = area;
                    best.set(size.width, size.height);
                }
            }
        }
        return best;
    }
}
