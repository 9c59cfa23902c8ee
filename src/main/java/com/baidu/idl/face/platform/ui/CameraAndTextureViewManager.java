/*
 * Connects an Android camera to a TextureView that is built in the constructor and handed out by
 * getTextureView. Once the texture surface is ready, it opens the first front-facing camera, or
 * camera 0 if there is none. It then sets the display orientation and a preview size chosen
 * against the screen size, and starts the preview with the activity as the frame and error
 * callback. Finally it passes the preview rectangle and rotation to the activity's detect
 * strategy. init should run before the surface becomes available, because the preview-size choice
 * reads the display size it records and would otherwise get 0 by 0.
 */
package com.baidu.idl.face.platform.ui;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.idl.face.platform.IDetectStrategy;
import com.baidu.idl.face.platform.ui.utils.CameraUtils;
import com.baidu.idl.face.platform.utils.APIUtils;
import com.baidu.idl.face.platform.utils.CameraPreviewUtils;

/**
 * Owns the camera for a face-detect screen: the camera is opened when the TextureView surface
 * becomes available (or on resume while it stays available) and released by stopPreview, so it
 * only exists between those points.
 */
public class CameraAndTextureViewManager implements TextureView.SurfaceTextureListener {

    /**
     * Filled from CameraPreviewUtils.getBestPreview and written back as the camera preview size,
     * together with mPreviewHight.
     */
    public int mPreviewWidth;          // 预览的宽
    public int mPreviewHight;          // 预览的高
    /**
     * Camera display orientation from displayOrientation. The same value is sent as the picture
     * rotation and to the strategy's setPreviewDegree.
     */
    public int degree;
    /**
     * Index of the opened camera. openFrontCamera sets it and displayOrientation reads it, so the
     * camera must be opened before the orientation is computed.
     */
    public int mCameraId;
    public Camera mCamera;
    public Camera.Parameters mCameraParam;

    public FaceDetectActivity activity;
    public TextureView textureView;
    public int mDisplayWidth = 0;      // 屏幕的宽
    public int mDisplayHeight = 0;     // 屏幕的高
    /**
     * Set with the preview height as its width and the preview width as its height. resetStrategy
     * passes it to the strategy as both config rectangles.
     */
    public Rect mPreviewRect = new Rect();

    /**
     * Only the listener is registered here. No camera work happens until the TextureView is
     * attached and its surface becomes available.
     */
    public CameraAndTextureViewManager(FaceDetectActivity activity) {
        textureView = new TextureView(activity);
        textureView.setSurfaceTextureListener(this);
        this.activity = activity;
    }

    public View getTextureView() {
        return textureView;
    }

    public void init() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
    }

    public void onResume() {
        startPreview();
    }

    public void onPause() {
        stopPreview();
    }

    public void onStop() {
        stopPreview();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // openFrontCamera returns null when the device reports no cameras, and setup is then
        // skipped.
        try {
            // Camera.open can throw a RuntimeException, for example when the camera is busy. That
            // case is treated like having no camera.
            mCamera = openFrontCamera();
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCamera = null;
        }
        if (mCamera == null) {
            return;
        }
        mCameraParam = mCamera.getParameters();

        // This reads the camera's current preview size before setPreviewSize runs, so the view is
        // sized from the default size. For example, 640x480 gives a centred 448x336 view.
        Camera.Size previewSize = mCamera.getParameters().getPreviewSize();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (previewSize.width * 0.7f), (int) (previewSize.height * 0.7f), Gravity.CENTER);

        textureView.setLayoutParams(params);

        textureView.setAlpha(1f);

        // For one device brand and model, the view is flipped horizontally to correct the
        // mirroring of its preview.
        if ("KTE".equals(Build.BRAND) && "T10_FHD".equals(Build.MODEL)) {
            // 翻转镜像problem
            textureView.setRotationY(180f);
        }

        mCameraParam.setPictureFormat(ImageFormat.JPEG);
        degree = displayOrientation(activity);
        mCamera.setDisplayOrientation(degree);
        // The same rotation is written twice, once through the raw "rotation" key and once through
        // setRotation.
        mCameraParam.set("rotation", degree);
        mCameraParam.setRotation(degree);
        mCameraParam.setPictureFormat(ImageFormat.JPEG);

        // 设置预览尺寸
        Point previewViewSize = CameraPreviewUtils.getBestPreview(mCameraParam,
                new Point(mDisplayWidth, mDisplayHeight));
        mPreviewWidth = previewViewSize.x;
        mPreviewHight = previewViewSize.y;

        // Example: a best preview of 640x480 gives a rect 480 wide and 640 tall.
        mPreviewRect.set(0, 0, mPreviewHight, mPreviewWidth);
        mCameraParam.setPreviewSize(mPreviewWidth, mPreviewHight);
        // All collected parameters are applied in one call, before the preview texture is
        // attached.
        mCamera.setParameters(mCameraParam);
        try {
            // 使用textureView预览
            mCamera.setPreviewTexture(surface);
            // Stopping first means startPreview always begins from a stopped camera.
            mCamera.stopPreview();
            mCamera.setErrorCallback(activity);
            mCamera.setPreviewCallback(activity);
            mCamera.startPreview();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            CameraUtils.releaseCamera(mCamera);
            mCamera = null;
        } catch (Exception e) {
            e.printStackTrace();
            CameraUtils.releaseCamera(mCamera);
            mCamera = null;
        }

        // This runs even when the preview failed, using whatever mPreviewRect and degree were
        // already set.
        resetStrategy();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Does nothing until the activity has a strategy. If one exists, sound is turned off and the
     * preview rect and rotation are pushed to it.
     */
    public void resetStrategy() {
        IDetectStrategy strategy = activity.mIDetectStrategy;
        if (strategy != null) {
            strategy.setDetectStrategySoundEnable(false);
            strategy.setDetectStrategyConfig(mPreviewRect, mPreviewRect, activity);
            activity.mIDetectStrategy.setPreviewDegree(degree);
        }
    }

    /**
     * 重新开始预览
     */
    public void startPreview() {
        // With an open camera, the preview is restarted. Without one, full setup runs only if the
        // surface is already available. Otherwise onSurfaceTextureAvailable will do it later.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.startPreview();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                CameraUtils.releaseCamera(mCamera);
                mCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
                CameraUtils.releaseCamera(mCamera);
                mCamera = null;
            }
        } else if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(),
                    textureView.getWidth(), textureView.getHeight());
        }
    }

    /**
     * 停止相机预览，释放资源
     */
    public void stopPreview() {
        // Callbacks are cleared first so no frames reach the activity during teardown. The release
        // in finally frees the camera even if stopPreview throws.
        if (mCamera != null) {
            try {
                mCamera.setErrorCallback(null);
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CameraUtils.releaseCamera(mCamera);
                mCamera = null;
            }
        }
    }

    /**
     * Turns the screen rotation into a camera display orientation. Example: a front camera with
     * orientation 270 on a screen at 90 gives (270+90)%360 = 0, then (360-0)%360 = 0. A back
     * camera with orientation 90 at rotation 0 gives 90.
     */
    private int displayOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Fallback when the API level check fails. Rotation 90 gives 270.
        int result = (0 - degrees + 360) % 360;
        if (APIUtils.hasGingerbread()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }
        }
        return result;
    }

    /**
     * Scans the cameras in index order and stops at the first front-facing one. If none is found,
     * camIdx ends equal to cameraCount and camera 0 is opened instead.
     */
    private Camera openFrontCamera() {
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 0) {
            return cam;
        }
        int camIdx = 0;
        for (camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                break;
            }
        }

        if (camIdx < cameraCount) {
            cam = Camera.open(camIdx);
            mCameraId = camIdx;
        } else {
            cam = Camera.open(0);
            mCameraId = 0;
        }

        return cam;
    }
}
