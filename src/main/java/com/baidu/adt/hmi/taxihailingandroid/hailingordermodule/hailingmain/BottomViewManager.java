/*
 * Runs the bottom panel of the hailing main screen. It looks up its views from the activity once,
 * wires the station, passenger-count, order, cancel and scan controls, and observes the view
 * model's LiveData for submit, cancel, verify, passenger-count and station results. Clicks pass
 * network, permission and distance checks before the view model is asked to submit, resubmit or
 * cancel; the observers then restore or advance the panel and request fresh order detail.
 * onStatusChange redraws the panel for the current TaxiHailingStatus, while showInDetail renders a
 * fetched order with its status buttons and rating stars. The view fields, checkSecondPerson and
 * the cancel-travel pair are shared state that listeners, observers and layout helpers overwrite
 * in turn.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.CheckMainStatus;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.TaxiHailingStatus;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation.ChooseStationActivity;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify.PeersInfoVerifyActivity;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.qrcode.QrCodeActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.OrderCancelActivity;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.hmi.common.trace.TraceLog;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

public class BottomViewManager {
    /**
     * Becomes true when the passenger count becomes 2, and is reset to false on each new order
     * submission. While it is true, choosing two passengers skips the peer verification screen.
     */
    public boolean checkSecondPerson = false;
    public HailingMainActivity activity;
    public HailingMainViewModel hailingMainViewModel;
    public LinearLayout llBottomInfo;

    public TextView tvStartOrder;
    // 预约中
    public TextView tvCancelOrder;
    public TextView tvReOrder;
    public ImageView ivFree;
    public TextView tvCancelTravel;
    public TextView tvPersonNumOne;
    public TextView tvPersonNumTwo;
    public FrameLayout flChooseStart;
    public FrameLayout flChooseEnd;
    public TextView tvStartName;
    public TextView tvEndName;
    public LinearLayout llChoosePersonNum;
    public LinearLayout llChooseStartDetail;
    public LinearLayout llChooseEndDetail;
    public TextView tvStartHint;
    public TextView tvEndHint;
    public ImageView ivStartEnd1;
    public ImageView ivStartEnd2;
    // 下一步点击
    public View ivStartNext;
    public View ivEndNext;
    // on wait状态展示
    public LinearLayout llCarInfo;
    public TextView tvCarPlate;
    public TextView tvChoosePersonNumTop;
    public ImageView ivCarModel;
    /**
     * Shown whenever the bottom button area is hidden, and hidden when that area is shown;
     * closeBottom and showBottomBt keep the two opposite.
     */
    public View viewBottomCorner;
    // on wait状态底部信息展示
    public FrameLayout flStationInfo;
    public View llWaitBottomRight;
    public View llWaitBottom;
    public TextView tvShowPersonNumBottom;
    public ImageView ivStartEnd3;

    public LinearLayout llBookTime;
    public TextView tvBookTime;
    public FrameLayout flBottomBt;
    public TextView tvScan;

    /**
     * Spacer that is visible in every waiting state, hidden in DRIVING and ENDING, and given a
     * 30dp top margin by showInDetail.
     */
    public View viewMargin;

    // 取消订单和取消行程
    public boolean isCancelTravel = false;
    /**
     * Order number captured by the cancel-travel dialog. The cancel observer opens the
     * cancellation page with it only while isCancelTravel is also true and the id is non-empty.
     */
    public String cancelOrderId = "";
    public View llWaitBottomTop;

    /**
     * Must be built after the activity has set its content view, because every field comes from
     * activity.findViewById. The listeners also reach activity.checkMainStatusManager and
     * activity.topViewManager when clicked. initButtons runs last because its submit listener and
     * submit observer use the station pickers bound in initSiteAndPersonNum.
     */
    public BottomViewManager(HailingMainActivity activity, HailingMainViewModel hailingMainViewModel) {
        this.activity = activity;
        this.hailingMainViewModel = hailingMainViewModel;

        llBottomInfo = activity.findViewById(R.id.ll_bottom_info);
        initSiteAndPersonNum();
        initCarInfo();
        initButtons(activity);
    }

    /**
     * Returns false and resets the status to INIT only when both the current location and the
     * start station are known and too far apart. If either value is missing, the check is skipped
     * and true is returned. DistanceUtil returns metres, so 5200 m becomes 5.2 before it is
     * compared with DISTANCE_LIMIT.
     */
    private boolean checkOrderDistance() {
        LiveData<MyLocationData> locationData = hailingMainViewModel.getLocationData();
        LiveData<StationInfo> startStationInfo = hailingMainViewModel.getStartStationInfo();
        if (null != locationData && null != locationData.getValue() && null != startStationInfo && null != startStationInfo.getValue()) {
            LatLng current = MapUtil.getLatLng(locationData.getValue());
            LatLng target = MapUtil.getLatLng(startStationInfo.getValue().getBdLat(), startStationInfo.getValue().getBdLng());
            double distance = DistanceUtil.getDistance(current, target);
            if (distance / 1000 >= MainConstant.DISTANCE_LIMIT) {
                ToastUtils.showShort("起点距离您过远");
                hailingMainViewModel.getTaxiHailingStatus().setValue(TaxiHailingStatus.INIT);
                return false;
            }
        }
        return true;
    }

    /**
     * The distance check runs only after opTest passes, so a failed network or permission check
     * never shows the distance toast or resets the status.
     */
    private boolean checkStart() {
        // 网络和权限检测
        if (activity.checkMainStatusManager.opTest()) {
            if (checkOrderDistance()) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("CheckResult")
    private void initButtons(HailingMainActivity activity) {
        flBottomBt = activity.findViewById(R.id.fl_bottom_bt);
        tvStartOrder = activity.findViewById(R.id.tv_start_order);
        ivFree = activity.findViewById(R.id.iv_free);
        tvCancelOrder = activity.findViewById(R.id.tv_cancel_order);
        tvScan = activity.findViewById(R.id.tv_scan);
        tvCancelTravel = activity.findViewById(R.id.tv_cancel_travel);
        tvReOrder = activity.findViewById(R.id.tv_re_order);

        // Submitting swaps the start button for the cancel button right away. The submit observer
        // swaps them back if the request fails.
        tvStartOrder.setOnClickListener(v -> {
            if (checkStart()) {
                activity.showLoading();
                // Clearing this flag means that choosing two passengers after this submission goes
                // through peer verification again.
                checkSecondPerson = false;
                // Station and person pickers are locked while the order is in flight.
                // showBottomStation, or a failed submit, makes the stations clickable again.
                flChooseStart.setClickable(false);
                flChooseEnd.setClickable(false);
                llChoosePersonNum.setClickable(false);
                hailingMainViewModel.submitOrder();
                hailingMainViewModel.clearPeerInfo();
                tvStartOrder.setVisibility(View.GONE);
                ivFree.setVisibility(View.GONE);
                tvCancelOrder.setVisibility(View.VISIBLE);
                TraceLog.id("dutaxi_click_send").report();
            }
        });
        tvCancelOrder.setOnClickListener(v -> {
            showCancelOrderDialog();
        });
        // Used from the WAIT_OVER_TIME state, where onStatus shows the re-order button. It
        // resubmits without clearing peer info or locking the pickers.
        tvReOrder.setOnClickListener(v -> {
            if (checkStart()) {
                activity.showLoading();
                hailingMainViewModel.reSubmitOrder();
                tvReOrder.setVisibility(View.GONE);
                ivFree.setVisibility(View.GONE);
                tvCancelOrder.setVisibility(View.VISIBLE);
            }
        });
        // 展示底部扫码
        tvScan.setOnClickListener(v -> {
            // The QR scanner opens only if the camera permission is granted. A denial does nothing
            // and shows nothing.
            PermissionUtils.permission("CAMERA").callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    QrCodeActivity.getQrCode(activity);
                }

                @Override
                public void onDenied() {

                }
            }).request();
        });
        // 展示底部取消行程
        tvCancelTravel.setOnClickListener(v -> {
            // onStatus shows this button only for WAIT_CAR and ARRIVE_START, so the second message
            // is the one seen in ARRIVE_START.
            showCancelTravelDialog(TaxiHailingStatus.WAIT_CAR == hailingMainViewModel.getTaxiHailingStatus().getValue() ? "自动驾驶车辆正在向你驶来，建议您再等等吧~" : "无人车已经到达站点，确认取消行程吗？");
        });
        // Every result hides the loading indicator. Any failure (null, code 900 or another
        // non-zero code) unlocks the start and end pickers and restores the start button. Code 900
        // gets a generic toast, while other non-zero codes show the server's message.
        hailingMainViewModel.getSubmitOrder().observe(activity, submitOrderResponse -> {
            activity.dismissLoading();
            if (submitOrderResponse == null || submitOrderResponse.getCode() != 0) {
                flChooseStart.setClickable(true);
                flChooseEnd.setClickable(true);
            }
            if (submitOrderResponse == null) {
                Util.showToast("预约失败");
                tvStartOrder.setVisibility(View.VISIBLE);
                tvCancelOrder.setVisibility(View.GONE);
            } else if (submitOrderResponse.getCode() == 900) {
                Util.showToast("创建订单失败，请稍后重试！");
                tvStartOrder.setVisibility(View.VISIBLE);
                tvCancelOrder.setVisibility(View.GONE);
            } else if (submitOrderResponse.getCode() != 0) {
                Util.showToast(submitOrderResponse.getMsg());
                tvStartOrder.setVisibility(View.VISIBLE);
                tvCancelOrder.setVisibility(View.GONE);
            } else {
                // On code 0 the new order number is stored before the order detail is requested.
                hailingMainViewModel.setOrderNum(submitOrderResponse.getData().getOrderNo());
                hailingMainViewModel.reqOrderDetail();
            }
        });
        // A successful cancel always refreshes the order detail. The cancellation page opens only
        // when the cancel came from the cancel-travel dialog. The flag is cleared on every
        // outcome, so a later plain order cancel never opens that page.
        hailingMainViewModel.getCancelOrder().observe(activity, cancelOrder -> {
            if (cancelOrder != null && cancelOrder.getCode() == 0) {
                hailingMainViewModel.reqOrderDetail();
                if (isCancelTravel && !TextUtils.isEmpty(cancelOrderId)) {
                    isCancelTravel = false;
                    OrderCancelActivity.start(activity, cancelOrderId);
                }
            } else {
                Util.showToast("取消失败");
            }
            isCancelTravel = false;
        });
        // Only failures produce feedback here; a successful scan result is left to other
        // observers.
        hailingMainViewModel.getVerifyOrder().observe(activity, scanResponse -> {
            if (scanResponse == null || scanResponse.getCode() != 0) {
                Util.showToast("扫码失败");
            }
        });
    }

    /**
     * Confirm dialog used while the order is still waiting to be taken. Only the negative button
     * sends the cancel request.
     */
    private void showCancelOrderDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("正在努力为你寻找无人车,\n再等一会吧~")
                .setPositiveButton("再等等", (d, w) -> {
                    d.dismiss();
                })
                .setNegativeButton("确认取消", (d, w) -> {
                    hailingMainViewModel.reqCancelOrder();
                    d.dismiss();
                })
                .create();
        dialog.show();
    }

    /**
     * The negative button records isCancelTravel and the current order number, which the cancel
     * observer reads to open the cancellation page. The order number is kept only if order detail
     * is already loaded.
     */
    private void showCancelTravelDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("您确定需要取消行程吗?")
                .setMessage(message)
                .setPositiveButton("再等等吧", (d, w) -> {
                    d.dismiss();
                })
                .setNegativeButton("狠心取消", (d, w) -> {
                    hailingMainViewModel.reqCancelOrder();
                    isCancelTravel = true;
                    OrderDetailResponse.OrderStatusData orderStatusData = hailingMainViewModel.getOrderDetail().getValue();
                    if (orderStatusData != null) {
                        cancelOrderId = orderStatusData.getOrderNo();
                    }
                    d.dismiss();
                    TraceLog.id("dutaxi_click_trip").report();
                })
                .create();
        dialog.show();
    }

    @SuppressLint("CheckResult")
    private void initSiteAndPersonNum() {
        // 选择站点
        flChooseStart = activity.findViewById(R.id.fl_choose_start);
        flChooseEnd = activity.findViewById(R.id.fl_choose_end);
        tvStartName = activity.findViewById(R.id.tv_start_name);
        tvEndName = activity.findViewById(R.id.tv_end_name);
        ivStartEnd1 = activity.findViewById(R.id.iv_start_end_1);
        ivStartEnd2 = activity.findViewById(R.id.iv_start_end_2);
        ivStartEnd3 = activity.findViewById(R.id.iv_start_end_3);

        llChoosePersonNum = activity.findViewById(R.id.ll_choose_person_num);
        tvPersonNumOne = activity.findViewById(R.id.tv_person_num_one);
        tvPersonNumTwo = activity.findViewById(R.id.tv_person_num_two);
        tvBookTime = activity.findViewById(R.id.tv_book_time);
        llBookTime = activity.findViewById(R.id.ll_book_time);
        llChooseStartDetail = activity.findViewById(R.id.ll_choose_start_detail);
        llChooseEndDetail = activity.findViewById(R.id.ll_choose_end_detail);
        tvStartHint = activity.findViewById(R.id.tv_start_hint);
        tvEndHint = activity.findViewById(R.id.tv_end_hint);
        ivStartNext = activity.findViewById(R.id.iv_start_next);
        ivEndNext = activity.findViewById(R.id.iv_end_next);

        flStationInfo = activity.findViewById(R.id.fl_station_info);
        llWaitBottomRight = activity.findViewById(R.id.ll_wait_bottom_right);
        llWaitBottom = activity.findViewById(R.id.ll_wait_bottom);
        tvShowPersonNumBottom = activity.findViewById(R.id.tv_show_person_num_bottom);

        // 选择人数
        tvPersonNumOne.setOnClickListener(v -> {
            if (hailingMainViewModel.checkUserInfo(activity)) {
                LiveData<Integer> liveData = hailingMainViewModel.getPersonNum();
                if (liveData != null && liveData.getValue() != null && 1 != liveData.getValue()) {
                    hailingMainViewModel.getPersonNum().setValue(1);
                }
            }
        });
        tvPersonNumTwo.setOnClickListener(v -> {
            if (hailingMainViewModel.checkUserInfo(activity)) {
                LiveData<Integer> liveData = hailingMainViewModel.getPersonNum();
                if (liveData != null && liveData.getValue() != null && 2 != liveData.getValue()) {
                    // Once two passengers have been verified, later toggles set 2 directly.
                    // Otherwise the peer verification screen opens and the count is left unchanged
                    // here.
                    if (checkSecondPerson) {
                        hailingMainViewModel.getPersonNum().setValue(2);
                    } else {
                        // 验证第二个人的信息
                        PeersInfoVerifyActivity.verifyPeersInfo(activity);
                    }
                }
            }
        });
        // A count of 2 also marks the second person as verified and shows a top notice. Any other
        // count highlights the one-passenger option.
        hailingMainViewModel.getPersonNum().observe(activity, integer -> {
            if (integer == 2) {
                checkSecondPerson = true;
                activity.topViewManager.show("注意：若实际乘坐人数与信息不符，将无法使用自动驾驶服务");
                setPersonNumView(tvPersonNumOne, false, true);
                setPersonNumView(tvPersonNumTwo, true, true);
            } else {
                setPersonNumView(tvPersonNumOne, true, false);
                setPersonNumView(tvPersonNumTwo, false, false);
            }
        });

        hailingMainViewModel.getStartStationInfo().observe(activity, stationInfo -> {
            // A null station shows the hint, and the detail row is made INVISIBLE rather than
            // GONE, so it keeps its space in the layout.
            if (stationInfo == null) {
                llChooseStartDetail.setVisibility(View.INVISIBLE);
                tvStartHint.setText("请输入起始地");
                tvStartHint.setVisibility(View.VISIBLE);
            } else {
                llChooseStartDetail.setVisibility(View.VISIBLE);
                tvStartHint.setVisibility(View.GONE);
                tvStartName.setText(stationInfo.getName());
            }
        });
        flChooseStart.setOnClickListener(v -> {
            PermissionUtils.permission("LOCATION").callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    // opTest is rerun to refresh the check status, and its return value is
                    // ignored. The three branches then read that status: a network failure shakes
                    // the top bar, any other failure shows its message, and only a fully OK status
                    // opens the start-station picker. The third condition is the negation of the
                    // second, so exactly one branch runs.
                    activity.checkMainStatusManager.opTest();
                    if (CheckMainStatus.CheckStatus.CHECK_FAIL
                            .equals(activity.checkMainStatusManager.getCheckMainStatus().getStatus(CheckMainStatus.CheckType.NET_CHECK))) {
                        activity.topViewManager.leftRightAnimate();
                    } else if (!CheckMainStatus.CheckStatus.CHECK_OK
                            .equals(activity.checkMainStatusManager.getCheckMainStatus().getCheckStatus())) {
                        activity.checkMainStatusManager.showTopMessage();
                    } else if (CheckMainStatus.CheckStatus.CHECK_OK
                            .equals(activity.checkMainStatusManager.getCheckMainStatus().getCheckStatus())) {
                        String cityCode = hailingMainViewModel.getCityName().getValue();
                        MyLocationData locationData = hailingMainViewModel.getLocationData().getValue();
                        ChooseStationActivity.getStartStation(activity, locationData, cityCode);
                    }
                }

                @Override
                public void onDenied() {

                }
            }).request();
        });
        hailingMainViewModel.getEndStationInfo().observe(activity, stationInfo -> {
            if (stationInfo == null) {
                llChooseEndDetail.setVisibility(View.INVISIBLE);
                tvEndHint.setVisibility(View.VISIBLE);
            } else {
                llChooseEndDetail.setVisibility(View.VISIBLE);
                tvEndHint.setVisibility(View.GONE);
                tvEndName.setText(stationInfo.getName());
            }
        });
        // Picking the end station also requires valid user info and an already chosen start
        // station; with no start station the tap does nothing. The start station must pass
        // MapUtil's distance check, otherwise a toast asks the user to move closer.
        flChooseEnd.setOnClickListener(v -> {
            if (hailingMainViewModel.checkUserInfo(activity)) {
                PermissionUtils.permission("LOCATION").callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        activity.checkMainStatusManager.opTest();
                        if (CheckMainStatus.CheckStatus.CHECK_FAIL
                                .equals(activity.checkMainStatusManager.getCheckMainStatus().getStatus(CheckMainStatus.CheckType.NET_CHECK))) {
                            activity.topViewManager.leftRightAnimate();
                        } else if (!CheckMainStatus.CheckStatus.CHECK_OK
                                .equals(activity.checkMainStatusManager.getCheckMainStatus().getCheckStatus())) {
                            activity.checkMainStatusManager.showTopMessage();
                        } else if (CheckMainStatus.CheckStatus.CHECK_OK
                                .equals(activity.checkMainStatusManager.getCheckMainStatus().getCheckStatus())) {
                            StationInfo startStation = hailingMainViewModel.getStartStationInfo().getValue();
                            String cityCode = hailingMainViewModel.getCityName().getValue();
                            if (null != startStation) {
                                if (MapUtil.checkStartStationDistance(startStation)) {
                                    ChooseStationActivity.getEndStation(activity, startStation, cityCode);
                                } else {
                                    Util.showToast("选择的站点距离您太远，请您到站点附近约车");
                                }
                            }
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                }).request();

            }
        });
    }

    /**
     * Binds the car-info views that showCarInfo and showInDetail toggle later; no listeners are
     * attached.
     */
    private void initCarInfo() {
        llCarInfo = activity.findViewById(R.id.ll_car_info);
        tvCarPlate = activity.findViewById(R.id.tv_car_plate);
        tvChoosePersonNumTop = activity.findViewById(R.id.tv_choose_person_num_top);
        ivCarModel = activity.findViewById(R.id.iv_car_model);
        viewMargin = activity.findViewById(R.id.view_margin);
        viewBottomCorner = activity.findViewById(R.id.view_bottom_corner);
        llWaitBottomTop = activity.findViewById(R.id.ll_wait_bottom_top);
    }

    /**
     * Maps each status to one panel layout. END_STATION and WAIT_OVER_TIME leave the stations
     * editable and show the start or re-order button. WAIT_TAKE_ORDER locks the stations and shows
     * the cancel button with the passenger count. WAIT_CAR and ARRIVE_START add scan and
     * cancel-travel with car info. DRIVING and ENDING hide the button area, and FINISH hides the
     * whole panel. Each case sets every button's visibility so no earlier state leaks through.
     */
    private void onStatus(TaxiHailingStatus taxiHailingStatus) {
        switch (taxiHailingStatus) {
            case END_STATION:
                hidePersonNumBottom();
                showBottomStation(1);
                showBottomBt();
                tvStartOrder.setVisibility(View.VISIBLE);
                ivFree.setVisibility(View.VISIBLE);
                tvCancelOrder.setVisibility(View.GONE);
                tvReOrder.setVisibility(View.GONE);
                tvCancelTravel.setVisibility(View.GONE);
                tvScan.setVisibility(View.GONE);
                viewMargin.setVisibility(View.VISIBLE);
                showPersonInfoAndCarInfo(0);
                break;
            // Both statuses share init, which shows the panel with editable stations and no
            // buttons.
            case INIT:
            case START_STATION:
                init();
                break;
            case WAIT_OVER_TIME:
                showPersonInfoAndCarInfo(0);
                showBottomStation(1);
                showBottomBt();
                tvStartOrder.setVisibility(View.GONE);
                tvCancelOrder.setVisibility(View.GONE);
                tvReOrder.setVisibility(View.VISIBLE);
                ivFree.setVisibility(View.VISIBLE);
                tvCancelTravel.setVisibility(View.GONE);
                tvScan.setVisibility(View.GONE);
                viewMargin.setVisibility(View.VISIBLE);
                break;
            case WAIT_TAKE_ORDER:
                showPersonInfoAndCarInfo(1);
                showBottomStation(2);
                showBottomBt();
                tvStartOrder.setVisibility(View.GONE);
                ivFree.setVisibility(View.GONE);
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvReOrder.setVisibility(View.GONE);
                tvCancelTravel.setVisibility(View.GONE);
                tvScan.setVisibility(View.GONE);
                viewMargin.setVisibility(View.VISIBLE);
                break;
            case WAIT_CAR:
            case ARRIVE_START:
                showBottomStation(2);
                showBottomBt();
                tvStartOrder.setVisibility(View.GONE);
                ivFree.setVisibility(View.GONE);
                tvCancelOrder.setVisibility(View.GONE);
                tvReOrder.setVisibility(View.GONE);
                tvScan.setVisibility(View.VISIBLE);
                tvCancelTravel.setVisibility(View.VISIBLE);
                viewMargin.setVisibility(View.VISIBLE);
                showPersonInfoAndCarInfo(2);
                break;
            case DRIVING:
                showBottomStation(2);
                closeBottom();
                tvStartOrder.setVisibility(View.GONE);
                ivFree.setVisibility(View.GONE);
                tvCancelOrder.setVisibility(View.GONE);
                tvReOrder.setVisibility(View.GONE);
                tvScan.setVisibility(View.GONE);
                tvCancelTravel.setVisibility(View.GONE);
                viewMargin.setVisibility(View.GONE);
                showPersonInfoAndCarInfo(2);
                break;
            case ENDING:
                closeBottom();
                showBottomStation(2);
                tvStartOrder.setVisibility(View.GONE);
                ivFree.setVisibility(View.GONE);
                tvCancelOrder.setVisibility(View.GONE);
                tvReOrder.setVisibility(View.GONE);
                tvScan.setVisibility(View.GONE);
                tvCancelTravel.setVisibility(View.GONE);
                viewMargin.setVisibility(View.GONE);
                showPersonInfoAndCarInfo(1);
                break;
            case FINISH:
                close();
                break;
            default:
                // 其它状态时，不操作。
                break;
        }
    }

    /**
     * The selected option gets the grey circle, white text and no padding. The unselected one gets
     * 10dp of padding on one side. With 2 selected, option one gets right padding; with 1
     * selected, option two gets left padding.
     */
    private void setPersonNumView(TextView textView, boolean check, boolean show2) {
        if (check) {
            textView.setBackgroundResource(R.drawable.grey_circle);
            textView.setPadding(0, 0, 0, 0);
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setBackground(null);
            textView.setPadding(show2 ? 0 : ConvertUtils.dp2px(10), 0, show2 ? ConvertUtils.dp2px(10) : 0, 0);
            textView.setTextColor(0xff2a3e64);
        }
    }

    /**
     * Mode 0 hides the three route icons, and mode 1 shows them; both keep the next arrows and the
     * station pickers clickable. Any other value shows the icons, hides the arrows and locks both
     * pickers, which is how the stations stay fixed once an order exists.
     */
    private void showBottomStation(int status) {
        if (status == 0) {
            ivStartEnd1.setVisibility(View.INVISIBLE);
            ivStartEnd2.setVisibility(View.INVISIBLE);
            ivStartEnd3.setVisibility(View.INVISIBLE);
            ivStartNext.setVisibility(View.VISIBLE);
            ivEndNext.setVisibility(View.VISIBLE);
            flChooseStart.setClickable(true);
            flChooseEnd.setClickable(true);
        } else if (status == 1) {
            ivStartEnd1.setVisibility(View.VISIBLE);
            ivStartEnd2.setVisibility(View.VISIBLE);
            ivStartEnd3.setVisibility(View.VISIBLE);
            ivStartNext.setVisibility(View.VISIBLE);
            ivEndNext.setVisibility(View.VISIBLE);
            flChooseStart.setClickable(true);
            flChooseEnd.setClickable(true);
        } else {
            ivStartEnd1.setVisibility(View.VISIBLE);
            ivStartEnd2.setVisibility(View.VISIBLE);
            ivStartEnd3.setVisibility(View.VISIBLE);
            ivStartNext.setVisibility(View.GONE);
            ivEndNext.setVisibility(View.GONE);
            flChooseStart.setClickable(false);
            flChooseEnd.setClickable(false);
        }
    }

    /**
     * 展示底部按钮区
     */
    private void showBottomBt() {
        flBottomBt.setVisibility(View.VISIBLE);
        viewBottomCorner.setVisibility(View.GONE);
    }

    /**
     * 隐藏底部信息区
     */
    public void close() {
        llBottomInfo.setVisibility(View.GONE);
        // 底部信息区关闭后仍展示顶部车辆信息
        showPersonInfoAndCarInfo(2);
    }

    /**
     * The only reset path for INIT and START_STATION. It re-shows the panel in case close() hid it
     * and leaves the bottom button area closed.
     */
    private void init() {
        llBottomInfo.setVisibility(View.VISIBLE);
        showBottomStation(0);
        closeBottom();
        tvStartOrder.setVisibility(View.GONE);
        tvCancelOrder.setVisibility(View.GONE);
        tvReOrder.setVisibility(View.GONE);
        tvCancelTravel.setVisibility(View.GONE);
        tvScan.setVisibility(View.GONE);
        showPersonInfoAndCarInfo(0);
    }

    private void closeBottom() {
        flBottomBt.setVisibility(View.GONE);
        viewBottomCorner.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the pre-order layout: the passenger picker and next arrows are shown, the wait-time
     * parts are hidden, and the station block gets no padding and a 49dp top margin. The new
     * LayoutParams are built from the current ones as a plain ViewGroup.LayoutParams, so only
     * width and height carry over and the margins are replaced.
     */
    private void hidePersonNumBottom() {
        llChoosePersonNum.setVisibility(View.VISIBLE);
        ivStartNext.setVisibility(View.VISIBLE);
        ivEndNext.setVisibility(View.VISIBLE);
        flStationInfo.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(flStationInfo.getLayoutParams());
        layoutParams.setMargins(0, ConvertUtils.dp2px(49), 0, 0);
        flStationInfo.setLayoutParams(layoutParams);

        llWaitBottomRight.setVisibility(View.GONE);
        llWaitBottom.setVisibility(View.GONE);
    }

    /**
     * 展示顶部上车信息
     * 0不展示，1展示人数，2展示车牌信息
     */
    private void showPersonInfoAndCarInfo(int type) {
        if (type == 0) {
            hidePersonNumBottom();
            showCarInfo(false);
        } else if (type == 1) {
            showPersonNumBottom();
            showCarInfo(false);
        } else if (type == 2) {
            llChoosePersonNum.setVisibility(View.GONE);
            llWaitBottomRight.setVisibility(View.GONE);
            llWaitBottom.setVisibility(View.GONE);
            showCarInfo(true);
        } else {
            llChoosePersonNum.setVisibility(View.GONE);
            llWaitBottomRight.setVisibility(View.VISIBLE);
            llWaitBottom.setVisibility(View.VISIBLE);
            showCarInfo(false);
        }
    }

    /**
     * Hides the picker, shows the held passenger count in the wait area, and gives the station
     * block a 5dp left padding with no top margin.
     */
    private void showPersonNumBottom() {
        llChoosePersonNum.setVisibility(View.GONE);
        tvShowPersonNumBottom.setText("" + hailingMainViewModel.getPersonNum().getValue());
        flStationInfo.setPadding(ConvertUtils.dp2px(5), 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(flStationInfo.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, 0);
        flStationInfo.setLayoutParams(layoutParams);
        llWaitBottomRight.setVisibility(View.VISIBLE);
        llWaitBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Detail-screen variant of showPersonNumBottom. It uses the order's own booking time and
     * passenger count and also writes the count into the top car-info row.
     */
    private void showPersonNumInDetail(String bookTime, String personNum) {
        llChoosePersonNum.setVisibility(View.GONE);
        llBookTime.setVisibility(View.VISIBLE);
        tvBookTime.setText(bookTime);
        tvShowPersonNumBottom.setText(personNum);
        tvChoosePersonNumTop.setText(personNum);
        flStationInfo.setPadding(ConvertUtils.dp2px(5), 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(flStationInfo.getLayoutParams());
        layoutParams.setMargins(0, 0, 0, 0);
        flStationInfo.setLayoutParams(layoutParams);
        llWaitBottomRight.setVisibility(View.VISIBLE);
        llWaitBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Plate and model fall back to empty strings when no order detail is loaded, so an empty plate
     * is shown together with the default car image.
     */
    private void showCarInfo(boolean show) {
        OrderDetailResponse.OrderStatusData orderStatusData = hailingMainViewModel.getOrderDetail().getValue();
        String plateNumber = "", vehicleType = "";
        if (orderStatusData != null) {
            plateNumber = orderStatusData.getCarPlate();
            vehicleType = orderStatusData.getCarModel();
        }
        showCarInfo(show, plateNumber, vehicleType);
    }

    /**
     * Only the model string "MKZ" selects the MKZ image; any other value, including an empty one,
     * gets the other image. When shown, the station block is pushed down by 41dp of top padding to
     * make room for the car row. The top passenger count is refreshed in both cases.
     */
    private void showCarInfo(boolean show, String plateNumber, String vehicleType) {
        llCarInfo.setVisibility(show ? View.VISIBLE : View.GONE);
        tvCarPlate.setVisibility(show ? View.VISIBLE : View.GONE);
        llWaitBottomTop.setVisibility(show ? View.VISIBLE : View.GONE);
        tvCarPlate.setText(plateNumber);
        if (TextUtils.equals(vehicleType, "MKZ")) {
            ivCarModel.setImageResource(R.drawable.icon_bottom_car_mkz);
        } else {
            ivCarModel.setImageResource(R.drawable.icon_bottom_car_hq);
        }
        if (show) {
            llChoosePersonNum.setVisibility(View.GONE);
            flStationInfo.setPadding(0, ConvertUtils.dp2px(41), 0, 0);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(flStationInfo.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, 0);
            flStationInfo.setLayoutParams(layoutParams);
        }
        tvChoosePersonNumTop.setText("" + hailingMainViewModel.getPersonNum().getValue());
    }

    /**
     * 到达底部状态信息后，改变状态调此方法
     */
    public void onStatusChange() {
        // Does nothing until a status value exists, which keeps onStatus from switching on null.
        if (hailingMainViewModel.getTaxiHailingStatus() != null && hailingMainViewModel.getTaxiHailingStatus().getValue() != null)
            onStatus(hailingMainViewModel.getTaxiHailingStatus().getValue());
    }

    /**
     * Renders a fetched order instead of the live status flow. Setting the passenger count also
     * fires the passenger-count observer from initSiteAndPersonNum. getPassengerNum must be a
     * decimal integer string, or parseInt throws NumberFormatException.
     */
    public void showInDetail(OrderDetailResponse orderDetailResponse, BottomButtonClick bottomButtonClick) {
        if (null != orderDetailResponse && null != orderDetailResponse.getData()) {
            llBottomInfo.setVisibility(View.VISIBLE);
            hailingMainViewModel.getPersonNum().setValue(Integer.parseInt(orderDetailResponse.getData().getPassengerNum()));
            if (TextUtils.isEmpty(orderDetailResponse.getData().getCarPlate())) {
                showCarInfo(false);
            } else {
                showCarInfo(true, orderDetailResponse.getData().getCarPlate(), orderDetailResponse.getData().getCarModel());
            }
            viewMargin.setVisibility(View.VISIBLE);
            // Steps run in order and later ones override earlier ones. With a plate, showCarInfo
            // sets 41dp top padding, showPersonNumInDetail then replaces it with 5dp left padding
            // and shows the wait parts, and the block below hides those parts again and restores
            // the 41dp top padding.
            showPersonNumInDetail(orderDetailResponse.getData().getBookingTime(), orderDetailResponse.getData().getPassengerNum());
            showBottomButton(orderDetailResponse.getData().getStatusCode(), bottomButtonClick, orderDetailResponse.getData().getEvaluateScore());
            showBottomStation(2);
            ((LinearLayout.LayoutParams) viewMargin.getLayoutParams()).setMargins(0, ConvertUtils.dp2px(30), 0, 0);
            if (!TextUtils.isEmpty(orderDetailResponse.getData().getCarPlate())) {
                llWaitBottom.setVisibility(View.GONE);
                flStationInfo.setPadding(0, ConvertUtils.dp2px(41), 0, 0);
                llWaitBottomRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Codes "60" and "70" show the cancelled-order label, and "45" shows the evaluate button wired
     * to the caller's callback. "50" shows stars from the score, treating an empty score as 0; a
     * non-empty score must parse as an integer. Any other code leaves the button area unchanged.
     */
    private void showBottomButton(String statusCode, BottomButtonClick bottomButtonClick, String evaluateScore) {
        if ("60".equals(statusCode) || "70".equals(statusCode)) {
            showBottomBt();
            llBottomInfo.findViewById(R.id.tv_status_order_cancel).setVisibility(View.VISIBLE);
        } else if ("45".equals(statusCode)) {
            showBottomBt();
            llBottomInfo.findViewById(R.id.tv_to_evaluate).setVisibility(View.VISIBLE);
            llBottomInfo.findViewById(R.id.tv_to_evaluate).setOnClickListener(v -> bottomButtonClick.onClick());
        } else if ("50".equals(statusCode)) {
            if (TextUtils.isEmpty(evaluateScore)) {
                showStar(0);
            } else {
                showStar(Integer.parseInt(evaluateScore));
            }
        }
    }

    /**
     * Hides the evaluate button before showing the stars, so the two are never visible together.
     */
    public void toShowStar(int star) {
        llBottomInfo.findViewById(R.id.tv_to_evaluate).setVisibility(View.GONE);
        showStar(star);
    }

    /**
     * Fills the first star stars out of five. For example, 3 fills stars one to three and leaves
     * four and five empty; any value of 5 or more fills all five, and 0 or less fills none.
     */
    private void showStar(int star) {
        showBottomBt();
        llBottomInfo.findViewById(R.id.ll_show_star).setVisibility(View.VISIBLE);
        ImageView iv1 = llBottomInfo.findViewById(R.id.iv_star_1_l);
        ImageView iv2 = llBottomInfo.findViewById(R.id.iv_star_2_l);
        ImageView iv3 = llBottomInfo.findViewById(R.id.iv_star_3_l);
        ImageView iv4 = llBottomInfo.findViewById(R.id.iv_star_4_l);
        ImageView iv5 = llBottomInfo.findViewById(R.id.iv_star_5_l);
        iv1.setImageResource(star > 0 ? R.drawable.icon_star_full : R.drawable.icon_star_empty);
        iv2.setImageResource(star > 1 ? R.drawable.icon_star_full : R.drawable.icon_star_empty);
        iv3.setImageResource(star > 2 ? R.drawable.icon_star_full : R.drawable.icon_star_empty);
        iv4.setImageResource(star > 3 ? R.drawable.icon_star_full : R.drawable.icon_star_empty);
        iv5.setImageResource(star > 4 ? R.drawable.icon_star_full : R.drawable.icon_star_empty);
    }

    /**
     * Callback that showBottomButton attaches to the evaluate button. It runs on each click.
     */
    public interface BottomButtonClick {
        void onClick();
    }
}
