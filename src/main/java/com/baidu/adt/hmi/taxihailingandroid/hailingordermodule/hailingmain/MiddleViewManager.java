/*
 * Wires the middle strip of the hailing screen: a locate button and a customer-service button,
 * each of which asks for a runtime permission before acting. It also shows or hides their
 * container. The constructor looks views up by id, so it must run after the activity's layout is
 * set. In debug builds a long press on customer service toggles mock mode in the view model and
 * changes the global MainConstant.DISTANCE_LIMIT.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.adt.hmi.taxihailingandroid.BuildConfig;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.adt.hmi.taxihailingandroid.widget.BottomPhoneDialog;
import com.baidu.hmi.common.trace.TraceLog;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

public class MiddleViewManager {


    public View ivCustomerService;
    public ImageView ivLocationInit;
    public FrameLayout flMiddle;

    public HailingMainActivity hailingMainActivity;
    public HailingMainViewModel hailingMainViewModel;
    public BottomPhoneDialog bottomPhoneDialog;

    @SuppressLint("CheckResult")
    public MiddleViewManager(HailingMainActivity hailingMainActivity, HailingMainViewModel hailingMainViewModel) {

        this.hailingMainActivity = hailingMainActivity;
        this.hailingMainViewModel = hailingMainViewModel;

        ivCustomerService = hailingMainActivity.findViewById(R.id.iv_customer_service); //客服
        ivLocationInit = hailingMainActivity.findViewById(R.id.iv_location_init);
        flMiddle = hailingMainActivity.findViewById(R.id.fl_middle);
        // A tap asks for the location permission group; when it is granted the activity recentres
        // the map, and a refusal does nothing.
        ivLocationInit.setOnClickListener(v ->
                PermissionUtils.permission("LOCATION")
                        .callback(new PermissionUtils.SimpleCallback() {//定位权限
                            @Override
                            public void onGranted() {
                                // The permission result can arrive after the activity has begun
                                // finishing, so the activity is only called while it is still
                                // active.
                                if (hailingMainActivity != null && !hailingMainActivity.isFinishing()) {
                                    hailingMainActivity.onMapInitClick();
                                }
                            }

                            @Override
                            public void onDenied() {
                            }
                        })
                        .request()
        );


        // The long-press handler is registered only in debug builds.
        if (BuildConfig.DEBUG) {
            ivCustomerService.setOnLongClickListener(v -> {
                ToastUtils.showShort("开启mock");
                // changeMock reports the new mode: true sets the shared limit to 50, false to 5,
                // and the change reaches every reader of MainConstant.DISTANCE_LIMIT.
                if (hailingMainViewModel.changeMock()) {
                    MainConstant.DISTANCE_LIMIT = 50;
                    ToastUtils.showShort("开启mock");
                } else {
                    MainConstant.DISTANCE_LIMIT = 5;
                    ToastUtils.showShort("关闭mock");
                }
                // Returning true consumes the long press, so the tap handler does not also run.
                return true;
            });
        }

        ivCustomerService.setOnClickListener(v ->
                PermissionUtils.permission(Manifest.permission.CALL_PHONE)
                        .callback(new PermissionUtils.SimpleCallback() {//电话权限
                            @Override
                            public void onGranted() {
                                // The dialog is built on the first granted tap and reused for
                                // later taps.
                                if (null == bottomPhoneDialog) {
                                    bottomPhoneDialog = new BottomPhoneDialog(hailingMainActivity);
                                }
                                bottomPhoneDialog.show();
                                // The trace event is reported after the dialog is shown, tagged
                                // with the home page.
                                TraceLog.id("dutaxi_click_contact service").add("page", "home").report();
                            }

                            @Override
                            public void onDenied() {
                            }
                        })
                        .request()
        );


    }

    public void close() {
        flMiddle.setVisibility(View.GONE);
    }


    /**
     * Does not change the locate button, so after showInDetail the button stays hidden.
     */
    public void show() {
        flMiddle.setVisibility(View.VISIBLE);
    }


    /**
     * Detail mode keeps the strip visible but hides the locate button.
     */
    public void showInDetail() {
        flMiddle.setVisibility(View.VISIBLE);
        ivLocationInit.setVisibility(View.GONE);
    }
}
