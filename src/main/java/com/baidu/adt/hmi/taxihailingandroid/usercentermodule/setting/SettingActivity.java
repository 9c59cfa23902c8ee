/*
 * Settings screen that shows the app version (or a new-version badge) and the size of the log
 * directory, and sends each row tap in onClick to a web page, an update check, cache clearing, a
 * store rating, face setup, account cancellation or logout. The has_order flag read from the
 * launch intent in onCreate is the one piece of state shared across methods: gotoCancel and logout
 * both refuse to go on while it is true. setVersionInfo is called from onCreate and from the
 * update-check callback, so both paths give the same plain version label.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.CancelUserActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.WebViewActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginManager;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginPhoneActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.update.UpdateManager;
import com.baidu.adt.hmi.taxihailingandroid.utils.AppStoreUtils;
import com.baidu.adt.hmi.taxihailingandroid.utils.DialogUtils;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.hmi.common.trace.TraceLog;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public TextView versionView;
    public TextView cacheView;
    /**
     * Formatted log-directory size taken once in onCreate. It is not refreshed after clearing, so
     * the clear-cache trace reports the size from before deletion.
     */
    public String cacheSize;
    /**
     * Whether an order is in progress, as passed through has_order. It is false when the extra is
     * absent.
     */
    public boolean hasOrder;

    @Override
    public int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    public String getPageName() {
        return "settings";
    }


    /**
     * This launcher sets has_order. An intent built elsewhere without the extra leaves hasOrder
     * false, so cancellation and logout are not blocked.
     */
    public static void startNewActivity(Context context, boolean hasOrder) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("has_order", hasOrder);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");

        hasOrder = getIntent().getBooleanExtra("has_order", false);

        versionView = (TextView) findViewById(R.id.version_value);
        // The badge styling here (white 11 text on a red circle) is undone by setVersionInfo,
        // which resets size, background and color.
        if (UpdateManager.getInstance().hasNewVersion()) {
            versionView.setText("有新版本");
            versionView.setTextColor(Color.WHITE);
            versionView.setTextSize(11);
            versionView.setBackgroundResource(R.drawable.red_circle);
        } else {
            setVersionInfo();
        }

        cacheView = (TextView) findViewById(R.id.cache_value);
        // The cache size is the total length of the log directory, formatted by Util.convertSize.
        // Only that directory is measured here and later cleared.
        cacheSize = Util.convertSize(FileUtils.getLength(HLog.getLogDir()));
        cacheView.setText(cacheSize);

        // Each row handled in onClick must be registered here. A row left out of this list never
        // reaches the switch.
        findViewById(R.id.about_us_box).setOnClickListener(this);
        findViewById(R.id.car_person_identify).setOnClickListener(this);
        findViewById(R.id.version_box).setOnClickListener(this);
        findViewById(R.id.cache_box).setOnClickListener(this);
        findViewById(R.id.language_box).setOnClickListener(this);
        findViewById(R.id.protocol_box).setOnClickListener(this);
        findViewById(R.id.comment_box).setOnClickListener(this);
        findViewById(R.id.reset_box).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.privacy_box).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UpdateManager.getInstance().onDestory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us_box:
                WebViewActivity.startNewActivity(SettingActivity.this, "关于我们", "https://about.example/#/dutaxi/presentation");
                TraceLog.id("dutaxi_click_about us").report();
                break;
            case R.id.version_box:
                // Only the error and no-new outcomes are handled in this callback. On no-new the
                // label is reset through setVersionInfo, which also removes the new-version badge
                // if it was showing.
                UpdateManager.getInstance().check(true, new UpdateManager.NoNewVersionCallback() {
                    @Override
                    public void onError() {
                        Util.showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onNoNew() {
                        Util.showToast("已是最新版本");
                        setVersionInfo();
                    }
                });
                break;
            case R.id.cache_box:
                // Deletion happens only after the user confirms. The size is then measured again
                // rather than set to zero, so any files still left in the directory keep showing.
                DialogUtils.getConfirmDialog(SettingActivity.this, "确定清理缓存？", null, "取消", "确定", (dialog1, which) -> {
                    FileUtils.deleteAllInDir(HLog.getLogDir());
                    Util.showToast("清理完成");
                    cacheView.setText(Util.convertSize(FileUtils.getLength(HLog.getLogDir())));
                    TraceLog.id("dutaxi_click_clear cache").add("size", cacheSize).report();
                });
                break;
            case R.id.protocol_box:
                WebViewActivity.startNewActivity(SettingActivity.this, "法律条款及用户服务协议",
                        "file:////android_asset/doc/service_protocol.html");
                TraceLog.id("dutaxi_click_articles of law").report();
                break;
            case R.id.comment_box:
                // The trace is reported before the store lookup, so a tap is counted even when no
                // store can take the intent. With a null intent the method returns without
                // starting anything.
                TraceLog.id("dutaxi_click_good reputation").report();
                Intent intent = AppStoreUtils.getAppStoreIntent(AppUtils.getAppPackageName());
                if (intent == null) {
                    Util.showToast("未找到可用的应用商店，请确认您是否正确安装应用商店");
                    return;
                }
                startActivity(intent);
                break;
            case R.id.reset_box:
                gotoCancel();
                break;
            case R.id.car_person_identify:
                startActivity(new Intent(this, ScanFaceSettingActivity.class));
                break;
            case R.id.tv_logout:
                // This only opens the confirmation dialog. The order check happens inside logout,
                // after the user taps confirm.
                DialogUtils.getConfirmDialog(SettingActivity.this, "确定退出登录？", "", "取消",
                        "确定", (dialog1, which) -> {
                            logout();
                        });
                break;
            case R.id.privacy_box:
                WebViewActivity.startNewActivity(SettingActivity.this, "用户隐私政策",
                        "file:////android_asset/doc/privacy.html");
                TraceLog.id("dutaxi_click_privacy").report();
                break;
            default:
                break;
        }
    }

    /**
     * Blocks account cancellation while hasOrder is true, showing a toast instead of opening
     * CancelUserActivity.
     */
    private void gotoCancel() {
        if (hasOrder) {
            Util.showToast("您当前有正在进行的订单，请结束后再注销账号");
            return;
        }
        Intent intent = new Intent(this, CancelUserActivity.class);
        startActivity(intent);
    }

    /**
     * With an order in progress nothing is cleared and the screen stays. Otherwise the stored
     * login is cleared through LoginRepository before the login screen opens and
     * LoginManager.notifyLogout runs. finish then removes settings, so going back does not return
     * to it.
     */
    private void logout() {
        if (hasOrder) {
            Util.showToast("您当前有正在进行的订单，请结束后再退出登录");
            return;
        } else {
            TraceLog.id("dutaxi_click_sign_out").report();
            LoginRepository.getInstance().clear();
            Util.showToast("退出登录成功");
            LoginPhoneActivity.startNewActivity(this, true);
            LoginManager.notifyLogout();
            finish();
        }
    }

    /**
     * Resets every attribute the badge branch in onCreate changes, giving "v" followed by the app
     * version name in grey size-14 text with no background.
     */
    private void setVersionInfo() {
        String version = "v" + AppUtils.getAppVersionName();
        versionView.setText(version);
        versionView.setTextSize(14);
        versionView.setBackground(null);
        versionView.setTextColor(Color.parseColor("#666666"));
    }

}
