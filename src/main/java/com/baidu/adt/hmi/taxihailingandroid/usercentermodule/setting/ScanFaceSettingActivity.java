/*
 * Lets the user turn face authentication on or off with a switch. Opening the screen requests the
 * face status and sets the switch from it. Switching on sends the user through the hint and
 * capture screens; switching off asks for confirmation and then deletes the face. Programmatic
 * setChecked calls fire the same change listener, so code that must not restart a flow sets
 * isIntercept first, and checkAgree swallows that one callback.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting;

import androidx.lifecycle.ViewModelProviders;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.widget.PageStatusView;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ui.PermissionAndSDKInitManager;
import com.blankj.utilcode.util.ToastUtils;

public class ScanFaceSettingActivity extends BaseActivity {

    public static final int REQ_FACE = 1;
    public CompoundButton cb;
    public LinearLayout llContent;
    public PageStatusView statusView;

    public FaceViewModel faceViewModel;
    /**
     * When true, the next checkAgree call only clears the flag and returns.
     */
    public boolean isIntercept = false;

    public void checkAgree(boolean isOn) {
        if (isIntercept) {
            // 中断事件
            isIntercept = false;
            return;
        }
        // For example, when the user switches on, this sets the flag and setChecked(false) calls
        // checkAgree(false), which clears it. The switch then stays off until the capture result
        // arrives.
        if (isOn) {
            // 设置点击事件被中断，防止回调
            isIntercept = true;
            // 未开通刷脸
            cb.setChecked(false);
            Intent intent = new Intent(this, ScanFaceHintActivity.class);
            startActivityForResult(intent, REQ_FACE);
            isIntercept = false;
        } else {
            // 设置提示弹框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("您确定关闭刷脸认证吗？");
            builder.setMessage("关闭后，您乘车时将无法采用刷脸进行身份验证；重新开启需要重新完成人脸录入");
            builder.setCancelable(false);
            // Deletion is requested only after confirmation; if the request fails, the delete
            // observer turns the switch back on.
            builder.setPositiveButton("确定", (dialog, which) -> {
                dialog.cancel();
                faceViewModel.reqDeleteFace();
            }).setNegativeButton("取消", (dialog, which) -> {
                dialog.cancel();
                // 设置点击事件被中断，防止回调
                isIntercept = true;
                cb.setChecked(true);
            });
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed capture turns the switch on without reopening the hint page.
        if (requestCode == REQ_FACE && RESULT_OK == resultCode) {
            isIntercept = true;
            cb.setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("人车互认方式");
        cb = findViewById(R.id.sb_face);
        llContent = findViewById(R.id.ll_content);
        statusView = findViewById(R.id.page_status);
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkAgree(isChecked);
        });
        // Pre-initialises the face SDK for this screen; onDestroy releases it.
        FaceSDKManager.getInstance().preInit(PermissionAndSDKInitManager.InitType.APOLLO_RELEASE, this);

        // 初始化 viewModel
        faceViewModel = ViewModelProviders.of(this, new FaceViewModelFactory()).get(FaceViewModel.class);
        // 注册刷脸状态回调
        faceViewModel.getFaceStatus().observe(this, response -> {
            // Status 1 turns the switch on without starting the hint flow, and any other status
            // turns it off. A failed or empty response hides the content and shows the empty view.
            if (response != null && response.getCode() == 0 && response.data != null) {
                if (response.data.getStatus() == 1) {
                    isIntercept = true;
                    cb.setChecked(true);
                } else {
                    // The flag is not set here; if the switch is already off, setChecked fires no
                    // callback.
                    cb.setChecked(false);
                }
                llContent.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
            } else {
                llContent.setVisibility(View.GONE);
                statusView.onEmptyView(R.drawable.icon_status_order, "暂无信息");
            }
        });
        // 注册删除回调
        faceViewModel.getDeleteResp().observe(this, response -> {
            // Code 0 or 100 counts as a successful close. Anything else, including null from a
            // thrown error, restores the switch to on without reopening the flow.
            if (response != null && (response.getCode() == 0 || response.getCode() == 100)) {
                ToastUtils.showShort("关闭成功");
            } else {
                ToastUtils.showShort("网络错误");
                // 设置点击事件被中断，防止回调
                isIntercept = true;
                cb.setChecked(true);
            }
        });
        // Starts the status request whose result the observer above applies to the switch.
        faceViewModel.reqFaceStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FaceSDKManager.release();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_scan_face_setting;
    }

    @Override
    public String getPageName() {
        return "recognition_setting";
    }
}
