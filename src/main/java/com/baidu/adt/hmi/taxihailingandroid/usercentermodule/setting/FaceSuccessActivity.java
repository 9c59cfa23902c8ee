/*
 * Runs the face-capture screen on top of the liveness base activity. It shows a looping progress
 * animation while a capture uploads and a confirm button once the capture succeeds. Callers open
 * it with start, and the confirm button returns RESULT_OK for the request code they passed.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.idl.face.platform.ui.AppLivenessActivity;
import com.baidu.idl.face.platform.ui.PermissionAndSDKInitManager;

public class FaceSuccessActivity extends AppLivenessActivity {

    public LottieAnimationView lottieView;
    public View loadingContainer;
    public TextView tipView;
    public View confirmBtn;

    /**
     * Puts the init type, the authorization value and the upload address under the keys type,
     * req_header and req_url. It starts for a result, so reqCode comes back to the caller's
     * onActivityResult.
     */
    public static void start(Activity context,
            PermissionAndSDKInitManager.InitType initType, int reqCode, String authorization, String url) {
        Intent starter = new Intent(context, FaceSuccessActivity.class);
        starter.putExtra("type", initType);
        starter.putExtra("req_header", authorization);
        starter.putExtra("req_url", url);
        context.startActivityForResult(starter, reqCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_success);
        lottieView = findViewById(R.id.tv_load_image);
        loadingContainer = findViewById(R.id.ll_upload_face);
        tipView = findViewById(R.id.tv_load_tip);
        tipView.setText("人脸采集中");
        confirmBtn = findViewById(R.id.tv_confirm);
        confirmBtn.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void refreshSuccessUi() {
        tipView.setText("人脸采集成功");
        confirmBtn.setVisibility(View.VISIBLE);
        // Stops looping and raises the cap from 0.35 to 1, so the animation plays through to its
        // end.
        lottieView.loop(false);
        lottieView.setMaxProgress(1f);
    }

    @Override
    public void refreshUiStatusToUpload() {
        loadingContainer.setVisibility(View.VISIBLE);
        confirmBtn.setVisibility(View.INVISIBLE);
        // Loops only the first 35 percent of the animation until refreshSuccessUi lifts the limit.
        lottieView.loop(true);
        lottieView.playAnimation();
        lottieView.setMaxProgress(0.35f);
    }
}
