/*
 * Shows the tips page before face recording. It can open the face agreement in a dialog, closes on
 * the close icon, and starts FaceSuccessActivity with the login token and the upload address. When
 * that capture returns RESULT_OK under request code 1, it passes RESULT_OK on to its own caller
 * and finishes, so the setting screen can turn its switch on.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.idl.face.platform.ui.PermissionAndSDKInitManager;
import com.blankj.utilcode.util.ConvertUtils;

public class ScanFaceHintActivity extends BaseActivity {

    public Button agreementBt;
    /**
     * Created on the first agreement tap and reused afterwards; each tap gives it a freshly
     * inflated view.
     */
    public Dialog dialog;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to FaceSuccessActivity.start below.
        if (requestCode == 1 && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ll_agree).setOnClickListener(v -> userAgreement());
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        findViewById(R.id.bt_start_record).setOnClickListener(v -> {
            // The upload address is the base URL plus /ordercar/upload_user_face/, and the login
            // token is passed as the request header value.
            FaceSuccessActivity.start(this, PermissionAndSDKInitManager.InitType.APOLLO_RELEASE, 1,
                    LoginRepository.getInstance().getLoginToken(),
                    NetManager.getBaseUrl() + "/ordercar/upload_user_face/");
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void userAgreement() {
        if (dialog == null) {
            dialog = new Dialog(this);
        }
        View view = LayoutInflater.from(this).inflate(
                R.layout.user_face_agreement, null);
        // Back and outside touches cannot close it, so the agreement button is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.user_agreement_bg);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        RelativeLayout relativeLayout = view.findViewById(R.id.agreement_layout);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // Sizes the agreement panel to the screen minus fixed margins. For example, a 1080 by 1920
        // screen at density 3 gives 1080 - 78 = 1002 px wide and 1920 - 456 = 1464 px tall.
        layoutParams.width = outMetrics.widthPixels - ConvertUtils.dp2px(26);
        layoutParams.height = outMetrics.heightPixels - ConvertUtils.dp2px(152);
        relativeLayout.setLayoutParams(layoutParams);
        agreementBt = view.findViewById(R.id.agreement_bt);
        WebView webView = view.findViewById(R.id.webview);
        webView.loadUrl("file:////android_asset/doc/service_face_protocol.html");
        webView.setVerticalScrollBarEnabled(false);
        agreementBt.setOnClickListener(v -> dialog.cancel());
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_scan_face_hint;
    }

    @Override
    public boolean showTitleBar() {
        return false;
    }

    @Override
    public String getPageName() {
        return "record_tips";
    }
}
