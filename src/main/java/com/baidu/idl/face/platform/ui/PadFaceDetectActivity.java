/*
 * Extends FaceDetectActivity with its own layout, a back button, a failure panel with QR-verify
 * and retry actions, and a timeout dialog. Permission and SDK setup are handed to
 * PermissionAndSDKInitManager. It is created in onCreate with this activity as its listener,
 * receives the permission results, and calls onEnd, which runs init. In onDetectCompletion, a
 * completed OK result leads to refreshUiStatusToUpload, and any of three timeout statuses opens
 * the dialog. saveImage picks one base64 image from the map and passes the decoded bitmap to
 * uploadBitmap, which is empty here, as are refreshUiStatusToUpload and onRefreshSuccessView.
 */
package com.baidu.idl.face.platform.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.IDetectStrategy;
import com.baidu.idl.face.platform.ui.widget.TimeoutDialog;

import java.util.HashMap;
import java.util.Map;

public class PadFaceDetectActivity extends FaceDetectActivity
        implements PermissionAndSDKInitManager.Listener {

    public TextView tvJumpHint;
    public TextView tvFailTitle;
    public TextView tvRetry;
    public TextView tvQrVerify;
    public LinearLayout llRecFail;
    public FrameLayout flAnimateLayout;
    public PermissionAndSDKInitManager permissionAndSDKInitManager;

    /**
     * Puts the init type under the "type" extra and starts the screen for a result. The result
     * returns to the caller with requestCode.
     */
    public static void start(Activity activity, PermissionAndSDKInitManager.InitType faceFlag, int requestCode) {
        Intent intent = new Intent(activity, PadFaceDetectActivity.class);
        intent.putExtra("type", faceFlag);
        activity.startActivityForResult(intent, requestCode);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detect_pad);
        llRecFail = findViewById(R.id.ll_rec_fail);
        tvQrVerify = findViewById(R.id.tv_qr_verify);
        tvRetry = findViewById(R.id.tv_retry);
        tvFailTitle = findViewById(R.id.tv_fail_title);
        tvJumpHint = findViewById(R.id.tv_jump_hint);
        findViewById(R.id.icon_back).setOnClickListener(v -> finish());
        flAnimateLayout = findViewById(R.id.fl_animate_surface_layout);
        permissionAndSDKInitManager = new PermissionAndSDKInitManager(this, this);
        permissionAndSDKInitManager.actOnCreate();
    }

    public FrameLayout getAnimateContainer() {
        return flAnimateLayout;
    }

    @Override
    public void onDetectCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {

        // The checks below read mIsCompletion after the base class has handled the result.
        super.onDetectCompletion(status, message, base64ImageMap);

        // Only the three timeout statuses open the dialog. Other error statuses cause no extra
        // action here.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            refreshUiStatusToUpload();
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            showMessageDialog();
        }
    }

    @Override
    public void onRefreshTipsView(boolean isVisible, String strTips) {
        // isVisible is ignored, so the tip text is always shown.
        mTipsTopView.setText(strTips);
    }


    public void onRefreshSuccessView(boolean isSuccess) {

    }

    @Override
    public void onEnd() {
        init();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        permissionAndSDKInitManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resets and drops the strategy and clears mIsCompletion.
     */
    public void resetDetect() {
        if (mIDetectStrategy != null) {
            mIDetectStrategy.reset();
        }
        mIsCompletion = false;
        mIDetectStrategy = null;
    }

    private void showMessageDialog() {
        TimeoutDialog.Builder builder = new TimeoutDialog.Builder(PadFaceDetectActivity.this);
        // Cancel returns RESULT_CANCELED and closes the screen.
        builder.setNegativeButtonClickListener((dialog, which) -> {
            dialog.cancel();
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        // Retry resets and drops the strategy but, unlike resetDetect, leaves mIsCompletion as it
        // is.
        builder.setPositiveButtonClickListener((dialog, which) -> {
            dialog.cancel();
            IDetectStrategy strategy = mIDetectStrategy;
            if (strategy != null) {
                strategy.reset();
            }
            mIDetectStrategy = null;
        });
        Dialog dialog = builder.create(true);
        dialog.show();
    }

    @Override
    public void saveImage(HashMap<String, String> imageMap) {
        // Prefers the "bestImage0" entry. Otherwise the loop leaves key at the last entry in
        // HashMap iteration order, which is unspecified. With an empty map, key stays "bestImage0"
        // and a null string is passed on.
        String base64 = null;
        String key = "bestImage0";
        if (imageMap.get(key) == null) {
            for (Map.Entry<String, String> entry : imageMap.entrySet()) {
                key = entry.getKey();
            }
        }
        base64 = imageMap.get(key);
        Bitmap faceBitmap = base64ToBitmap(base64);
        uploadBitmap(faceBitmap);
    }

    public void uploadBitmap(Bitmap bitmap) {

    }

    public void refreshUiStatusToUpload() {

    }

    /**
     * Shows the failure panel and replaces both click listeners on each call. Retry hides the
     * panel first, and both actions receive tvQrVerify as the clicked view.
     */
    public void showRequestError(final View.OnClickListener qrVerify, final View.OnClickListener retry) {
        llRecFail.setVisibility(View.VISIBLE);
        tvQrVerify.setOnClickListener(v -> qrVerify.onClick(tvQrVerify));
        tvRetry.setOnClickListener(v -> {
            llRecFail.setVisibility(View.GONE);
            retry.onClick(tvQrVerify);
        });
    }
}
