package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;

import java.util.HashMap;

/**
 * Base of the liveness capture screens. The SDK's liveness strategy reports to
 * onLivenessCompletion; a successful capture marks the flow complete and hands its images to
 * saveImage. Subclasses call init once the camera permission and the SDK licence are ready.
 */
public class FaceLivenessActivity extends Activity implements ILivenessStrategyCallback {

    public ILivenessStrategy mILivenessStrategy;
    public boolean mIsCompletion = false;
    public TextView mTipsTopView;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Every capture layout carries the tips line, so it is taken again after each setContentView.
        mTipsTopView = findViewById(R.id.tv_tips_top);
    }

    public void init() {
        // Keeps the first strategy. A repeated init does not fetch another one.
        if (mILivenessStrategy == null) {
            mILivenessStrategy = FaceSDKManager.getInstance().getLivenessStrategyModule(this);
        }
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> base64ImageMap) {
        // After the first OK with images, further reports are ignored, so saveImage runs at most
        // once while mIsCompletion stays true.
        if (mIsCompletion) {
            return;
        }
        // isErrorMsg is true for every status except OK.
        onRefreshTipsView(status != FaceStatusEnum.OK, message);
        if (status == FaceStatusEnum.OK && base64ImageMap != null && !base64ImageMap.isEmpty()) {
            mIsCompletion = true;
            onRefreshSuccessView(true);
            saveImage(base64ImageMap);
        }
    }

    public void onRefreshTipsView(boolean isErrorMsg, String tips) {
    }

    public void onRefreshSuccessView(boolean isSuccess) {
    }

    public void saveImage(HashMap<String, String> base64ImageMap) {
    }

    /** Decodes a base64 image; null when there is none or it is not an image. */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
            // decodeByteArray yields null when the bytes are no decodable image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
