/*
 * Stand-in for the QR scanner's camera manager (com.baidu.zxing.client, an in-house zxing Android
 * client that can't be had). The camera is a device: here its preview frames come from a
 * FrameSource that a test or the start command sets with setFrameSource. Without one, openDriver
 * fails as on a device without a camera.
 */
package com.baidu.zxing.client.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

public final class CameraManager {
    /** Gives preview frames: the luminance (Y) plane of an NV21 preview, width × height bytes. */
    public interface FrameSource {
        byte[] nextFrame();
    }

    private static CameraManager cameraManager;
    private static FrameSource frameSource;
    private static int frameWidth;
    private static int frameHeight;
    private boolean previewing;

    /** Points the camera at a frame source (the device's sensor, a test or the start command). */
    public static synchronized void setFrameSource(int width, int height, FrameSource source) {
        frameWidth = width;
        frameHeight = height;
        frameSource = source;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        synchronized (CameraManager.class) {
            if (frameSource == null) {
                throw new IOException("no camera");
            }
            previewing = true;
        }
    }

    public void closeDriver() {
        synchronized (CameraManager.class) {
            previewing = false;
        }
    }

    /** The next preview frame for the decoder, or null while the driver is closed. */
    public PlanarYUVLuminanceSource requestPreviewFrame() {
        synchronized (CameraManager.class) {
            byte[] data = previewing ? frameSource.nextFrame() : null;
            return data == null ? null
                    : new PlanarYUVLuminanceSource(data, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false);
        }
    }
}
