/*
 * Feeds camera preview frames to the face SDK's detection until the first successful result.
 * mIsCompletion is set only in onDetectCompletion and gates both later frames and later results,
 * so one success leads to one saveImage call unless a subclass clears the flag. The view and save
 * hooks do nothing here; subclasses fill them in.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.IDetectStrategy;
import com.baidu.idl.face.platform.IDetectStrategyCallback;

import java.util.HashMap;

/**
 * Base of the face-detect screens. init puts the camera preview into fl_animate_surface_layout;
 * each preview frame goes to the SDK's detect strategy, taken afresh after a reset, which reports
 * to onDetectCompletion. A successful detection marks the flow complete and hands its images to
 * saveImage.
 */
public class FaceDetectActivity extends Activity implements Camera.PreviewCallback,
        Camera.ErrorCallback, IDetectStrategyCallback {

    public IDetectStrategy mIDetectStrategy;
    public boolean mIsCompletion = false;
    public TextView mTipsTopView;
    /**
     * Null until init runs, which is why the lifecycle hooks test it.
     */
    public CameraAndTextureViewManager cameraManager;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mTipsTopView = findViewById(R.id.tv_tips_top);
    }

    /**
     * Needs the content view already set, since it looks up fl_animate_surface_layout to hold the
     * preview.
     */
    public void init() {
        cameraManager = new CameraAndTextureViewManager(this);
        cameraManager.init();
        ((ViewGroup) findViewById(R.id.fl_animate_surface_layout))
                .addView(cameraManager.getTextureView());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraManager != null) {
            cameraManager.onResume();
        }
    }

    @Override
    public void onPause() {
        if (cameraManager != null) {
            cameraManager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mIsCompletion) {
            return;
        }
        // The strategy is fetched on the first frame rather than at init; if the SDK returns null,
        // that frame is skipped and the next frame asks again.
        if (mIDetectStrategy == null) {
            mIDetectStrategy = FaceSDKManager.getInstance().getDetectStrategyModule();
            cameraManager.resetStrategy();
        }
        if (mIDetectStrategy != null) {
            mIDetectStrategy.detectStrategy(data);
        }
    }

    @Override
    public void onError(int error, Camera camera) {
    }

    @Override
    public void onDetectCompletion(FaceStatusEnum status, String message,
                                   HashMap<String, String> base64ImageMap) {
        // Results after the first success are ignored.
        if (mIsCompletion) {
            return;
        }
        // Tips are shown for any non-OK status and hidden on OK.
        onRefreshTipsView(status != FaceStatusEnum.OK, message);
        // An OK with a null or empty image map is not a success: the flow stays open and frames
        // keep going to the strategy.
        if (status == FaceStatusEnum.OK && base64ImageMap != null && !base64ImageMap.isEmpty()) {
            mIsCompletion = true;
            onRefreshSuccessView(true);
            saveImage(base64ImageMap);
        }
    }

    public void onRefreshTipsView(boolean isVisible, String tips) {
    }

    public void onRefreshSuccessView(boolean isSuccess) {
    }

    public void saveImage(HashMap<String, String> base64ImageMap) {
    }

    /**
     * Gives the same null results as FaceLivenessActivity's decoder: null input or undecodable
     * data yields null.
     */
    public static Bitmap base64ToBitmap(String base64) {
        return FaceLivenessActivity.base64ToBitmap(base64);
    }
}
