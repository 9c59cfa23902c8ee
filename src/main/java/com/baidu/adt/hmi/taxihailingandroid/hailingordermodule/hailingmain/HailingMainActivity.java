/*
 * Drives the taxi-hailing screen by wiring one shared view model into several view managers and
 * reacting to two observed streams. The first is the hailing status, which every manager redraws
 * for. The second is the order-detail responses, whose server status codes are mapped back onto
 * the hailing status through checkAndSet. While the status is WAIT_TAKE_ORDER, WAIT_CAR,
 * ARRIVE_START or DRIVING, a HailingHandler loop polls order details every 5 seconds, gated by
 * requestStatus; every other status clears that flag, so the loop ends on its next tick. Location
 * permission must be granted before the view model and main-status check start, and it is
 * requested again on each new intent.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import androidx.lifecycle.ViewModelProviders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.MainActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation.ChooseStationActivity;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify.PeersInfoVerifyActivity;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.qrcode.QrCodeActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginManager;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import static com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.TaxiHailingStatus.*;

/**
 * 叫车界面
 */
public class HailingMainActivity extends BaseActivity implements LoginManager.OnLoginListener {

    /**
     * Message code for the order-detail polling loop; handleMessage reschedules it only while
     * requestStatus is true.
     */
    public static final int WHAT_ORDER = 0;

    /**
     * Message code for car-position polling; handleMessage reschedules it every CAR_REFRESH_TIME
     * seconds while requestCarLocation stays true.
     */
    public static final int WHAT_CAR_POSITION = 1;

    public TopViewManager topViewManager;

    public MiddleViewManager middleViewManager;

    public BottomViewManager bottomViewManager;

    public CheckMainStatusManager checkMainStatusManager;

    public MapViewManager mapViewManager;

    public UserViewManager userViewManager;

    public EvaluateInfoViewManager evaluateInfoViewManager;

    public HailingMainViewModel hailingMainViewModel;

    public Handler handler;

    public HailingMainFloatManager floatManager;

    /**
     * Static handle that init sets to this instance.
     */
    public static HailingMainActivity hailingMainActivity;

    // 请求叫车结果
    public boolean requestStatus = false;

    /**
     * Gates the WHAT_CAR_POSITION loop: when false, the next such message is consumed without
     * being rescheduled.
     */
    public boolean requestCarLocation = false;

    /**
     * Epoch milliseconds of the last back press that showed the exit toast; exit needs a second
     * press within 2000 ms of it.
     */
    public long exitTime = 0;

    /**
     * Order numbers that have already shown the busy tip (tipCode "99"), so each order shows it at
     * most once per activity instance.
     */
    public ArrayList<String> cacheTipOrderNo = new ArrayList<>();

    @Override
    public boolean showTitleBar() {
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_hailing_main;
    }

    @Override
    public String getPageName() {
        return "home";
    }

    @SuppressLint("CheckResult")
    public void init() {
        hailingMainActivity = this;
        hailingMainViewModel = ViewModelProviders.of(this, new HailingMainViewModelFactory()).get(HailingMainViewModel.class);
        // 顶部状态
        topViewManager = new TopViewManager(this, hailingMainViewModel);
        checkMainStatusManager = new CheckMainStatusManager(this, hailingMainViewModel);
        middleViewManager = new MiddleViewManager(this, hailingMainViewModel);
        //底部状态
        bottomViewManager = new BottomViewManager(this, hailingMainViewModel);
        //地图
        mapViewManager = new MapViewManager(this, hailingMainViewModel);
        // 用户信息
        userViewManager = new UserViewManager(this, hailingMainViewModel);
        // 评价信息
        evaluateInfoViewManager = new EvaluateInfoViewManager(this, hailingMainViewModel);
        mapViewManager.init();
        mapViewManager.observe();
        // 消息
        handler = new HailingHandler(this);
        // 浮框
        floatManager = new HailingMainFloatManager(this);
        floatManager.start();
        checkPermisson();
        // 监听状态和订单详情
        observe();
    }

    /**
     * 页面感知逻辑,分叫车流程，上车后，下车三个阶段进行展示。
     */
    private void observe() {
        // Each non-null status first makes the bottom, top and map managers redraw, then the
        // switch does the work for that state; the four in-progress states start polling and the
        // others clear requestStatus so a pending WHAT_ORDER stops the loop.
        hailingMainViewModel.getTaxiHailingStatus().observe(this, taxiHailingStatus -> {
            if (taxiHailingStatus == null) {
                return;
            }
            // 切换所有界面状态
            bottomViewManager.onStatusChange();
            topViewManager.onStatusChange();
            mapViewManager.onStatusChange();
            switch (taxiHailingStatus) {
                case INIT:
                    setRequestStatus(false);
                    middleViewManager.show();
                    evaluateInfoViewManager.close();
                    hailingMainViewModel.clearOrderMessage();
                    // INIT hides the evaluation view, clears order messages and then asks the view
                    // model for any order already in progress.
                    hailingMainViewModel.reqOrderInProcess();
                    break;
                case START_STATION:
                    hailingMainViewModel.setOrderNum("");
                    setRequestStatus(false);
                    break;
                case END_STATION:
                    hailingMainViewModel.setOrderNum("");
                    setRequestStatus(false);
                    break;
                case WAIT_OVER_TIME:
                    hailingMainViewModel.setOrderNum("");
                    setRequestStatus(false);
                    break;
                case WAIT_TAKE_ORDER:
                    // 开始查询订单信息
                    checkKeepRefreshOrderStatus();
                    break;
                case WAIT_CAR:
                    // 开始查询订单信息
                    checkKeepRefreshOrderStatus();
                    break;
                case ARRIVE_START:
                    // 开始查询订单信息
                    checkKeepRefreshOrderStatus();
                    break;
                case DRIVING:
                    // 开始查询订单信息
                    checkKeepRefreshOrderStatus();
                    break;
                case ENDING:
                    setRequestStatus(false);
                    evaluateInfoViewManager.show();
                    break;
                case FINISH:
                    setRequestStatus(false);
                    evaluateInfoViewManager.close();
                    // FINISH immediately posts INIT, so the screen returns to the idle state after
                    // a finished order.
                    hailingMainViewModel.getTaxiHailingStatus().postValue(INIT);
                    break;
            }
        });
        // Maps server order status codes onto hailing states; codes not listed fall through and
        // leave the state unchanged.
        hailingMainViewModel.getOrderDetail().observe(this, orderDetailResponse -> {
            if (orderDetailResponse == null) {
                return;
            }
            // Checked before the status code, so the busy tip still shows when the status code is
            // empty.
            if ("99".equals(orderDetailResponse.getTipCode())) {
                if (!cacheTipOrderNo.contains(orderDetailResponse.getOrderNo())) {
                    topViewManager.show("当前叫车人数过多，请耐心等待哦！");
                    cacheTipOrderNo.add(orderDetailResponse.getOrderNo());
                }
            }
            if (TextUtils.isEmpty(orderDetailResponse.getStatusCode())) {
                return;
            }
            // Example: a response with statusCode "20" calls checkAndSet(WAIT_CAR); the status
            // observer then calls checkKeepRefreshOrderStatus, which starts polling only if it is
            // not already running.
            switch (orderDetailResponse.getStatusCode()) {
                // 派单中
                case "5":
                case "10":
                    hailingMainViewModel.checkAndSet(WAIT_TAKE_ORDER);
                    break;
                // 接单
                case "13":
                case "20":
                    hailingMainViewModel.checkAndSet(WAIT_CAR);
                    break;
                // 到达上车点
                case "25":
                    hailingMainViewModel.checkAndSet(ARRIVE_START);
                    break;
                // 司机运送中
                case "30":
                    hailingMainViewModel.checkAndSet(DRIVING);
                    break;
                // 待支付
                case "45":
                    hailingMainViewModel.checkAndSet(ENDING);
                    break;
                // 订单完成
                case "50":
                    hailingMainViewModel.checkAndSet(FINISH);
                    break;
                // 取消（叫车中取消成功）
                case "99":
                case "60":
                    hailingMainViewModel.saveCancelOrderNum(orderDetailResponse.getOrderNo());
                    // The reset runs only when the state is not already INIT, so repeated cancel
                    // responses do not post null stations and INIT again; both station holders are
                    // cleared before the state changes.
                    if (!INIT.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())) {
                        hailingMainViewModel.setOrderNum("");
                        // 站点重置也在这里做了
                        hailingMainViewModel.getEndStationInfo().postValue(null);
                        hailingMainViewModel.getStartStationInfo().postValue(null);
                        hailingMainViewModel.checkAndSet(INIT);
                    }
                    break;
                // 订单超时
                case "70":
                    hailingMainViewModel.saveCancelOrderNum(orderDetailResponse.getOrderNo());
                    // A timed-out order goes to WAIT_OVER_TIME while a request body is still held;
                    // otherwise it goes back to INIT.
                    if ((hailingMainViewModel.getRequestBody().getValue()) != null) {
                        hailingMainViewModel.checkAndSet(WAIT_OVER_TIME);
                    } else {
                        hailingMainViewModel.checkAndSet(INIT);
                    }
                    break;
            }
        });
    }

    /**
     * 检查定位权限
     */
    private void checkPermisson() {
        // The view model init and the main-status check run only when permission is granted; on
        // denial neither runs.
        PermissionUtils.permission("LOCATION").callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                hailingMainViewModel.init();
                checkMainStatusManager.checkMainStatus();
            }

            @Override
            public void onDenied() {
            }
        }).request();
    }

    /**
     * 检查是否需要更新订单状态
     */
    private void checkKeepRefreshOrderStatus() {
        // Starts the chain only when it is not already running, so moving between polling states
        // (for example WAIT_TAKE_ORDER to WAIT_CAR) does not start a second 5-second chain.
        if (!requestStatus) {
            setRequestStatus(true);
            handler.sendEmptyMessage(WHAT_ORDER);
        }
    }

    /**
     * Static, and holds the activity weakly, so delayed messages do not keep a destroyed activity
     * reachable; each message is ignored once the activity is gone or finishing.
     */
    public static class HailingHandler extends Handler {

        public WeakReference<HailingMainActivity> activityWeakReference;

        private HailingHandler(HailingMainActivity view) {
            activityWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            HailingMainActivity view = activityWeakReference.get();
            if (view != null && !view.isFinishing()) {
                // The loop stops itself: when requestStatus is false the message is consumed and
                // nothing is rescheduled.
                if (msg.what == WHAT_ORDER && view.isRequestStatus()) {
                    // 请求order状态
                    view.getHailingMainViewModel().reqOrderDetail();
                    // Rescheduled before the timeout check, so an exception swallowed in the try
                    // block below cannot end the loop.
                    sendEmptyMessageDelayed(WHAT_ORDER, 5000L);
                    // While waiting for a driver, the booking time is read as an epoch-millisecond
                    // string; for example, a booking at 1,000,000 checked at 1,000,000 +
                    // MAX_WAIT_TIME + 1 triggers the notice and a silent cancel.
                    if (WAIT_TAKE_ORDER.equals(view.getHailingMainViewModel().getTaxiHailingStatus().getValue())) {
                        // 叫车等待
                        String localTime = view.getHailingMainViewModel().getCurrentBookingTime();
                        try {
                            if (!TextUtils.isEmpty(localTime)) {
                                long currentTime = Long.parseLong(localTime);
                                if (System.currentTimeMillis() - currentTime > MainConstant.MAX_WAIT_TIME) {
                                    // 取消订单
                                    view.topViewManager.show("附近暂无可用车辆");
                                    // 非用户取消订单，静默取消
                                    view.getHailingMainViewModel().reqCancelOrderSilent();
                                }
                            }
                        } catch (Exception e) {
                            // nothing to do
                        }
                    }
                } else if (msg.what == WHAT_CAR_POSITION && view.isRequestCarLocation()) {
                    // 请求车位置
                    view.getHailingMainViewModel().reqCarPosition();
                    // CAR_REFRESH_TIME is in seconds, so it is multiplied by 1000 to get the
                    // handler delay in milliseconds.
                    sendEmptyMessageDelayed(WHAT_CAR_POSITION, MainConstant.CAR_REFRESH_TIME * 1000);
                }
            }
        }
    }

    /**
     * Runs when a new intent arrives: permission is requested again, which re-runs the view model
     * init on grant, and the user panel is closed.
     */
    public void newIntent() {
        checkPermisson();
        userViewManager.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before init and removed in onDestroy.
        LoginManager.addListener(this);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages of both loops are removed so neither poll runs after destruction.
        if (handler != null) {
            handler.removeMessages(WHAT_ORDER);
            handler.removeMessages(WHAT_CAR_POSITION);
        }
        if (checkMainStatusManager != null) {
            checkMainStatusManager.clearMessage();
        }
        LoginManager.removeListener(this);
        if (mapViewManager != null) {
            mapViewManager.destroy();
        }
        if (floatManager != null) {
            floatManager.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and reports false; onBackPressed also routes to exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        // Example: presses at t=0 and t=1500 ms exit, while presses at t=0 and t=2500 ms each show
        // the toast. Exiting finishes this activity and starts MainActivity with CLEAR_TOP.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showShort("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            Intent home = new Intent();
            home.setClass(this, MainActivity.class);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            finish();
        }
    }

    @Override
    public void onLogin() {
        userViewManager.onLogin();
    }

    @Override
    public void onLogout() {
        // 清理list
        mapViewManager.reset();
    }

    public void onMapInitClick() {
        mapViewManager.resetLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they are RESULT_OK with data; the request code then selects
        // which branch handles them.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == ChooseStationActivity.REQUEST_CODE_START) {
                StationInfo station = data.getParcelableExtra("station");
                // Uses setValue rather than postValue on this holder, unlike the other station
                // holders.
                hailingMainViewModel.getStartStationInfo().setValue(station);
                // Choosing a new start while an end is set or after a timeout clears the end
                // station, redraws start overlays from the initial station list, and returns to
                // START_STATION.
                if (END_STATION.equals(hailingMainViewModel.getTaxiHailingStatus().getValue()) ||
                        WAIT_OVER_TIME.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())) {
                    hailingMainViewModel.getEndStationInfo().postValue(null);
                    ArrayList<StationInfo> stationInfos =
                            (ArrayList<StationInfo>) hailingMainViewModel.getInitStationInfo().getValue();
                    if (stationInfos != null) {
                        mapViewManager.resetStartOverlay(stationInfos);
                    }
                    hailingMainViewModel.getTaxiHailingStatus().postValue(START_STATION);
                }
            } else if (requestCode == ChooseStationActivity.REQUEST_CODE_END) {
                StationInfo station = data.getParcelableExtra("station");
                // The end station is posted before END_STATION, so both reach observers in that
                // order.
                hailingMainViewModel.getEndStationInfo().postValue(station);
                hailingMainViewModel.getTaxiHailingStatus().postValue(END_STATION);
            } else if (requestCode == QrCodeActivity.REQUEST_QR_CODE) {
                // 处理扫码
                String result = data.getStringExtra("qr_info");
                hailingMainViewModel.reqOrderVerify(result);
            } else if (requestCode == PeersInfoVerifyActivity.REQUEST_VERIFY) {
                // 处理同乘人验证信息
                int verifyResult = data.getIntExtra("VERIFY_INFO", 0);
                // The extra defaults to 0 when absent; only REQUEST_VERIFY_YES sets the passenger
                // count to 2 and stores the peer's name and id.
                if (verifyResult == PeersInfoVerifyActivity.REQUEST_VERIFY_YES) {
                    hailingMainViewModel.getPersonNum().postValue(2);
                    hailingMainViewModel.savePeerInfo(data.getStringExtra("RESULT_NAME"),
                            data.getStringExtra("RESULT_ID"));
                }
            } else if (requestCode == PeersInfoVerifyActivity.REQUEST_PERFECT) {
                // 完善个人信息
                boolean complete = data.getBooleanExtra("PERFECT_INFO", false);
                // The extra defaults to false, so a result without it changes nothing.
                if (complete) {
                    hailingMainViewModel.saveUserInfoComplete();
                    // 展示完善后的用户信息
                    userViewManager.userInfoComplete();
                }
            }
        }
    }

    public HailingMainViewModel getHailingMainViewModel() {
        return hailingMainViewModel;
    }

    public boolean isRequestStatus() {
        return requestStatus;
    }

    public boolean isRequestCarLocation() {
        return requestCarLocation;
    }

    public void setRequestStatus(boolean requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setRequestCarLocation(boolean requestCarLocation) {
        this.requestCarLocation = requestCarLocation;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public int[] getOpBoxPos() {
        return this.topViewManager.getOpBoxPos();
    }

    public void getRoutePlanTime() {
        this.mapViewManager.getRoutePlanTime();
    }

    /**
     * 显示用户信息
     */
    public void showUserInfo() {
        this.userViewManager.show();
    }

    public void getWalkAndEvaluateRoutePlanTime() {
        this.mapViewManager.walkAndEvaluateRoute();
    }
}
