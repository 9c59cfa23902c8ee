/*
 * Holds the main hailing screen's state as LiveData fields and turns UI actions into repository
 * calls that write back into those same fields. The current location fix drives the station
 * lookup, which fills the start and end stations used to build an order. The built order body is
 * kept for resubmission. The order detail that comes back supplies the order number and plate used
 * for car position, boarding verification and cancellation. Request methods return early when the
 * state they need is missing, and location tracking is started through the repository and stopped
 * when the ViewModel is cleared.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import android.text.TextUtils;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.TaxiHailingStatus;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AnnounceResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableAreaResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableTimeResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CarLocationInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.TaxiOrderInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.EvaluateRequestBody;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.TaxiOrderRequestBody;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify.PeersInfoVerifyActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.mapapi.map.MyLocationData;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;

public class HailingMainViewModel extends ViewModel {

    // 定位
    public MutableLiveData<ArrayList<StationInfo>> initStationInfo = new MutableLiveData<>();  // 站点信息
    public MutableLiveData<StationInfo> startStationInfo = new MutableLiveData<>(); // 上车地点信息
    public MutableLiveData<TaxiHailingStatus> taxiHailingStatus = new MutableLiveData<>();
    public MutableLiveData<MyLocationData> locationData = new MutableLiveData<>();
    // 需要进行回退的地图状态
    public MutableLiveData<Boolean> mapStatus = new MutableLiveData<>();
    /**
     * A snapshot of the location taken by reqStartInfo when it last asked for nearby stations;
     * later fixes do not refresh it.
     */
    public MyLocationData lastLocation;
    public MutableLiveData<StationInfo> endStationInfo = new MutableLiveData<>();

    public MutableLiveData<TaxiOrderInfoResponse> submitOrder = new MutableLiveData<>();
    public MutableLiveData<OrderDetailResponse.OrderStatusData> orderDetail = new MutableLiveData<>();
    public MutableLiveData<OrderDetailResponse> orderInProcess = new MutableLiveData<>();
    public MutableLiveData<CarLocationInfoResponse.Data> carLocation = new MutableLiveData<>();
    /**
     * reqCarPosition writes into this field, not into carLocation.
     */
    public MutableLiveData<CarLocationInfoResponse.Data> rawCarLocation = new MutableLiveData<>();
    /**
     * reqOrderDetail checks this value and skips the request when it is null or empty;
     * clearOrderMessage resets it to the empty string.
     */
    public String orderNum;
    public MutableLiveData<BaseResponse> verifyOrder = new MutableLiveData<>();
    public MutableLiveData<BaseResponse> cancelOrder = new MutableLiveData<>();
    public MutableLiveData<Integer> personNum = new MutableLiveData<>();
    public MutableLiveData<Integer> toStartTime = new MutableLiveData<>();
    // 步行接驾时间
    public MutableLiveData<Integer> walkToStartTime = new MutableLiveData<>();
    public MutableLiveData<Integer> evaluateTime = new MutableLiveData<>();
    // 可用区域信息
    public MutableLiveData<ArrayList<AvailableAreaResponse.AreaData>> areaInfo = new MutableLiveData<>();
    // 当前城市信息
    public MutableLiveData<String> cityName = new MutableLiveData<>();
    // 定位的地址信息
    public MutableLiveData<String> address = new MutableLiveData<>();
    // 已开通的服务城市
    public MutableLiveData<ArrayList<String>> openCityList = new MutableLiveData<>();
    // 坐标是否在区域内
    public MutableLiveData<Boolean> pointInArea = new MutableLiveData<>();
    public MutableLiveData<AnnounceResponse> announce = new MutableLiveData<>();
    // 可用时间
    public MutableLiveData<AvailableTimeResponse> availableTime = new MutableLiveData<>();
    // 提交订单请求体 用于失败重试
    public MutableLiveData<TaxiOrderRequestBody> requestBody = new MutableLiveData<>();
    // 评价提交结果
    public MutableLiveData<BaseResponse> uploadEvaluate = new MutableLiveData<>();
    // 全局公告
    public MutableLiveData<AnnounceResponse> announceResponse = new MutableLiveData<>();
    // 记录已取消的订单
    public ArrayList<String> canceledOrder = new ArrayList<>();
    // 同乘人
    public MutableLiveData<String> peerName = new MutableLiveData<>();
    public MutableLiveData<String> peerId = new MutableLiveData<>();

    /**
     * The source of requests and location; each LiveData here is passed to it as the output target
     * of the matching call.
     */
    public HailingMainRepository repository;
    // 用户信息是否完成了
    public String completeInfo;


    public HailingMainViewModel(HailingMainRepository repository) {

        this.repository = repository;
        // Holds a cached copy of the stored flag. checkUserInfo reads this copy, so during the
        // ViewModel's life only saveUserInfoComplete changes it.
        completeInfo = SPUtils.getInstance().getString("key_user_info_com");
    }

    // 切换测试数据
    public boolean changeMock() {
        return repository.changeMock();
    }

    public MyLocationData getLastLocation() {
        return lastLocation;
    }

    // 同乘人
    public MutableLiveData<String> getPeerName() {
        return peerName;
    }

    public MutableLiveData<String> getPeerId() {
        return peerId;
    }

    public MutableLiveData<TaxiOrderRequestBody> getRequestBody() {
        return requestBody;
    }

    public MutableLiveData<BaseResponse> getUploadEvaluate() {
        return uploadEvaluate;
    }

    public MutableLiveData<AnnounceResponse> getAnnounceResponse() {
        return announceResponse;
    }

    // 状态变化时更新打车状态
    public void checkAndSet(TaxiHailingStatus status) {
        // Posts only when the status differs from the current value, and postValue lets this run
        // off the main thread. A posted value is applied later, so two quick calls can both pass
        // the check before the first one lands.
        if (!status.equals(getTaxiHailingStatus().getValue())) {
            getTaxiHailingStatus().postValue(status);
        }
    }

    // 用户信息是否完善
    public boolean checkUserInfo(HailingMainActivity activity) {
        // Only the exact string "1" counts as complete. Null or any other value opens
        // PeersInfoVerifyActivity with the center request code and returns false, so callers
        // should stop their flow and wait for that result.
        boolean result = "1".equals(completeInfo);
        if (!result) {
            PeersInfoVerifyActivity.perfectUserInfo(activity, false, true, PeersInfoVerifyActivity.REQUEST_PERFECT_CENTER);
        }
        return result;
    }

    public String getCompleteInfo() {
        return completeInfo;
    }

    public MutableLiveData<MyLocationData> getLocationData() {
        return locationData;
    }

    public MutableLiveData<Boolean> getMapStatus() {
        return mapStatus;
    }

    public MutableLiveData<ArrayList<String>> getOpenCityList() {
        return openCityList;
    }

    public MutableLiveData<CarLocationInfoResponse.Data> getRawCarLocation() {
        return rawCarLocation;
    }

    public MutableLiveData<BaseResponse> getCancelOrder() {
        return cancelOrder;
    }

    public MutableLiveData<TaxiHailingStatus> getTaxiHailingStatus() {
        return taxiHailingStatus;
    }

    public MutableLiveData<Integer> getPersonNum() {
        return personNum;
    }

    public MutableLiveData<Integer> getToStartTime() {
        return toStartTime;
    }

    public MutableLiveData<Integer> getWalkToStartTime() {
        return walkToStartTime;
    }

    public MutableLiveData<Integer> getEvaluateTime() {
        return evaluateTime;
    }

    public MutableLiveData<ArrayList<StationInfo>> getInitStationInfo() {
        return initStationInfo;
    }

    // 获取上车点信息
    public MutableLiveData<StationInfo> getStartStationInfo() {
        return startStationInfo;
    }
    // 获取下车点信息
    public MutableLiveData<StationInfo> getEndStationInfo() {
        return endStationInfo;
    }
    // 获取可用区域信息
    public MutableLiveData<ArrayList<AvailableAreaResponse.AreaData>> getAreaInfo() {
        return areaInfo;
    }

    public MutableLiveData<String> getCityName() {
        return cityName;
    }

    // 定位的地址信息
    public MutableLiveData<String> getAddress() {
        return address;
    }

    public MutableLiveData<TaxiOrderInfoResponse> getSubmitOrder() {
        return submitOrder;
    }

    public MutableLiveData<OrderDetailResponse> getOrderInProcess() {
        return orderInProcess;
    }

    public MutableLiveData<OrderDetailResponse.OrderStatusData> getOrderDetail() {
        return orderDetail;
    }

    public MutableLiveData<CarLocationInfoResponse.Data> getCarLocation() {
        return carLocation;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public MutableLiveData<BaseResponse> getVerifyOrder() {
        return verifyOrder;
    }

    public MutableLiveData<Boolean> getPointInArea() {
        return pointInArea;
    }

    public MutableLiveData<AnnounceResponse> getAnnounce() {
        return announce;
    }

    public MutableLiveData<AvailableTimeResponse> getAvailableTime() {
        return availableTime;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    // 行程页路线查询标志
    public boolean checkDriveRouteShowStatus() {
        // True in any of the five trip statuses listed here. A null status gives false, because
        // each equals is called on the constant.
        return TaxiHailingStatus.END_STATION.equals(taxiHailingStatus.getValue()) ||
            TaxiHailingStatus.WAIT_CAR.equals(taxiHailingStatus.getValue()) ||
            TaxiHailingStatus.DRIVING.equals(taxiHailingStatus.getValue()) ||
            TaxiHailingStatus.DETAIL.equals(taxiHailingStatus.getValue()) ||
            TaxiHailingStatus.ENDING.equals(taxiHailingStatus.getValue());
    }

    // 步行路线查询标志
    public boolean checkWalkRouteShowStatus() {
        // Only WAIT_CAR and ARRIVE_START show the walking route; WAIT_CAR also shows the driving
        // route above.
        return TaxiHailingStatus.WAIT_CAR.equals(taxiHailingStatus.getValue()) ||
                TaxiHailingStatus.ARRIVE_START.equals(taxiHailingStatus.getValue());
    }

    // 初始化
    public void init() {
        // Resets the flow to INIT with a single rider; submitOrder reads personNum for the rider
        // count.
        taxiHailingStatus.setValue(TaxiHailingStatus.INIT);
        personNum.setValue(1);
    }

    // 定位 -- 当前位置 希望的上车点
    public void reqStartInfo() {
        // Needs a current fix; without one nothing is cleared or requested.
        if (locationData.getValue() == null) {
            return;
        }
        // Posting an empty list first clears the shown stations while the lookup runs; the
        // repository then sets the result or another empty list.
        initStationInfo.postValue(new ArrayList<>());
        lastLocation = locationData.getValue();
        // Searches by the fix's coordinates only, with an empty city and keyword. The coordinates
        // become strings by concatenation, so 39.9 gives "39.9".
        repository.reqStation(
                "", locationData.getValue().latitude + "",
                locationData.getValue().longitude + "", "",
                initStationInfo);
    }

    // 重新提交打车订单
    public void reSubmitOrder() {
        if (requestBody.getValue() == null) {
            return;
        }
        // Reuses the stored body in place, resetting only its booking time to now in epoch
        // milliseconds, so getCurrentBookingTime then returns the resubmission time.
        requestBody.getValue().setBookingTime(System.currentTimeMillis() + "");
        repository.submitOrder(requestBody.getValue(), submitOrder);
    }

    // 打车
    public void submitOrder() {
        // An order needs both stations and a current fix; if any is missing, nothing is built or
        // sent.
        if (startStationInfo.getValue() == null
                || endStationInfo.getValue() == null
                || locationData.getValue() == null) {
            return;
        }
        TaxiOrderRequestBody requestBody = new TaxiOrderRequestBody();
        requestBody.setVersion(AppUtils.getAppVersionName());
        requestBody.setBookingTime(System.currentTimeMillis() + "");
        requestBody.setCityName(startStationInfo.getValue().getCity());
        requestBody.setBookingUserPhone(SPUtils.getInstance().getString("key_user_phone_num"));
        // The booking user and the rider get the same stored phone number.
        requestBody.setRiderPhone(SPUtils.getInstance().getString("key_user_phone_num"));
        // Defaults to "1" when no rider count has been set, for example before init runs.
        requestBody.setRiderNum(personNum.getValue() == null ? 1 + "" : personNum.getValue() + "");
        requestBody.setPeerIdNum(peerId.getValue());
        requestBody.setPeerName(peerName.getValue());
        requestBody.setChannel(NetManager.getChannel());
        requestBody.setPlatform("Android");
        // 上车点
        requestBody.setBookingStartAddr(startStationInfo.getValue().getName());
        requestBody.setBookingStartPointLat(startStationInfo.getValue().getBdLat());
        requestBody.setBookingStartPointLng(startStationInfo.getValue().getBdLng());
        requestBody.setBookingStartStationId(startStationInfo.getValue().getId());
        // 下车点
        requestBody.setBookingEndAddr(endStationInfo.getValue().getName());
        requestBody.setBookingEndPointLat(endStationInfo.getValue().getBdLat());
        requestBody.setBookingEndPointLng(endStationInfo.getValue().getBdLng());
        requestBody.setBookingEndStationId(endStationInfo.getValue().getId());
        // 定位信息
        requestBody.setBookingCurAddr(address.getValue());
        requestBody.setBookingCurPointLat(locationData.getValue().latitude + "");
        requestBody.setBookingCurPointLng(locationData.getValue().longitude + "");
        // 用于失败重试
        this.requestBody.setValue(requestBody);
        // 提交订单信息
        repository.submitOrder(requestBody, submitOrder);
    }

    // 获取用户服务订单
    public void reqOrderInProcess() {
        repository.reqOrderInProcess(orderInProcess);
    }

    // 清空订单相关信息
    public void clearOrderMessage() {
        // The empty orderNum makes reqOrderDetail return early. Clearing locationData makes
        // reqStartInfo and submitOrder return early until a new fix arrives.
        orderNum = "";
        startStationInfo.setValue(null);
        endStationInfo.setValue(null);
        personNum.setValue(1);
        peerId.setValue("");
        peerName.setValue("");
        orderInProcess.setValue(null);
        locationData.setValue(null);
    }

    public void clearPeerInfo() {
        peerName.setValue("");
        peerId.setValue("");
    }

    // 请求可用区域
    public void reqAvailableAreas() {
        // Skips the request until a city name has been set.
        if (cityName == null || cityName.getValue() == null) {
            return;
        }
        repository.getAvailableAreas(cityName.getValue(), areaInfo);
    }

    // 请求全局公告
    public void reqAnnounce() {
        repository.reqAnnounce(announce);
    }

    // 请求订单详情
    public void reqOrderDetail() {
        if (TextUtils.isEmpty(orderNum)) {
            return;
        }
        repository.reqOrderDetail(orderNum, orderDetail);
    }

    // 司机实时位置
    public void reqCarPosition() {
        // The plate comes from the last order detail. Without a detail or a plate nothing is
        // requested, and the result goes to rawCarLocation.
        if (orderDetail.getValue() == null || TextUtils.isEmpty(orderDetail.getValue().getCarPlate())) {
            return;
        }
        repository.reqCarPosition(orderDetail.getValue().getCarPlate(), rawCarLocation);
    }

    // 确认订单上车
    public void reqOrderVerify(String verifyCode) {
        if (orderDetail.getValue() == null) {
            return;
        }
        // The order number comes from the order detail rather than from orderNum, and the phone
        // number comes from LoginRepository.
        repository.reqOrderVerify(orderDetail.getValue().getOrderNo(), LoginRepository.getInstance().getUserPhoneNum(), verifyCode, verifyOrder);
    }

    // 取消订单
    public void reqCancelOrder() {
        if (orderDetail.getValue() == null) {
            return;
        }
        repository.reqCancelOrder(orderDetail.getValue().getOrderNo(), cancelOrder);
    }

    /**
     * Cancels without publishing a result; only errors are shown, so cancelOrder observers are not
     * triggered.
     */
    public void reqCancelOrderSilent() {
        if (orderDetail.getValue() == null) {
            return;
        }
        repository.reqCancelOrderSilent(orderDetail.getValue().getOrderNo());
    }

    // 可用时间查询
    public void reqAvailableTime() {
        if (cityName == null || cityName.getValue() == null) {
            return;
        }
        repository.getAvailableTime(cityName.getValue(), availableTime);
    }

    // 开通城市
    public void reqOpenCityList() {
        repository.getOperateCityList(openCityList);
    }

    // 获取坐标是否在可用区域内
    public void reqPointInArea(String lat,  String lng) {
        repository.getPointInArea(lat, lng, pointInArea);
    }

    // 评价
    public void reqSendEvaluate(EvaluateRequestBody requestBody) {
        // Skips a null body; the uploadEvaluate check guards against the public field having been
        // set to null.
        if (requestBody != null && uploadEvaluate != null) {
            repository.sendEvaluate(requestBody, this.uploadEvaluate);
        }
    }

    // 实时定位
    public void refreshPersonLocation() {
        // Defaults to background mode.
        refreshPersonLocation(false);
    }

    public void refreshPersonLocation(boolean isForeground) {
        // Each call hands the repository a new listener bound to locationData, which restarts its
        // accuracy cache.
        repository.refreshPersonLocation(locationData, isForeground);
    }

    // 记录已取消订单
    public void saveCancelOrderNum(String orderNum) {
        // An in-memory record that is lost with the ViewModel. Duplicates are kept, and
        // isCancelOrder does a linear contains check.
        canceledOrder.add(orderNum);
    }

    // 判断是否为已取消订单
    public boolean isCancelOrder(String orderNum) {
        return canceledOrder.contains(orderNum);
    }

    public void saveUserInfoComplete() {
        // Updates the cached flag and the stored value together, so checkUserInfo passes from now
        // on and again after the next construction.
        completeInfo = "1";
        SPUtils.getInstance().put("key_user_info_com", completeInfo);
    }

    public void savePeerInfo(String name, String id) {
        peerName.setValue(name);
        peerId.setValue(id);
    }

    public String getCurrentBookingTime() {
        // Returns an empty string when no order body has been built yet.
        if (requestBody.getValue() == null) {
            return "";
        }
        return requestBody.getValue().getBookingTime();
    }

    public void stopPersonLocation() {
        repository.stopPersonLocation();
    }

    @Override
    public void onCleared() {
        // Location is started through shared instances, so it is stopped here when the ViewModel
        // is cleared.
        stopPersonLocation();
        super.onCleared();
    }
}
