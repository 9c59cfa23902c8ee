/*
 * Wraps the app's location and network calls behind one shared instance, and every result reaches
 * the screens through a LiveData the caller passes in. Location updates flow from LocationHelper
 * into a MyLocationListener, which filters and caches fixes before writing them to the caller's
 * LiveData. Each request method gets its service from NetManager (the announcement uses the
 * separate op service) and applies the shared scheduler transformer. Its success or error handler
 * then writes a result, an empty value or nothing to the given LiveData. No per-request state is
 * kept here, so the caller decides which LiveData receives each answer.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import androidx.lifecycle.MutableLiveData;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.RestService;
import com.baidu.adt.hmi.taxihailingandroid.network.SchedulerProvider;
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
import com.baidu.adt.hmi.taxihailingandroid.utils.LocationHelper;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.adt.hmi.taxihailingandroid.utils.NetUtils;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MyLocationData;

import java.util.ArrayList;

/**
 * 定位，网络请求有关的类
 */
public class HailingMainRepository {

    /**
     * Created lazily by getInstance. It is volatile so the double-checked lock below hands a fully
     * built object to other threads.
     */
    public volatile static HailingMainRepository instance;
    public boolean isMock = false;

    // 定位监听类
    public static class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Holds the last fix whose accuracy radius was 200 or less, together with cacheTime (epoch
         * ms, where 0 means nothing is cached yet), so later low-accuracy fixes can be replaced by
         * it. The cache lives in this listener instance, and refreshPersonLocation creates a new
         * listener on each call, so every restart begins with an empty cache.
         */
        public BDLocation cacheLocation;
        public long cacheTime;
        public MutableLiveData<MyLocationData> locationData;

        /**
         * The constructor is private, so only the repository builds listeners; the given LiveData
         * receives every fix that gets past the filters.
         */
        private MyLocationListener(MutableLiveData<MyLocationData> locationData) {
            this.locationData = locationData;
        }
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Drops null callbacks and fixes whose coordinates fail MapUtil.checkLatLng, so the
            // last published value stays in place.
            if (location == null || !MapUtil.checkLatLng(location.getLatitude(), location.getLongitude())) {
                return;
            }
            // A fix whose type is one of these listed codes is never published; every other type
            // goes on to the accuracy check.
            if (location.getLocType() != 62
                    && location.getLocType() != 63
                    && location.getLocType() != 66
                    && location.getLocType() != 67
                    && location.getLocType() != 162
                    && location.getLocType() != 167
                    && location.getLocType() != 505) {
                // 定位精度较低 2min以内可使用缓存
                if (location.getRadius() > 200) {
                    // A low-accuracy fix is replaced by the cached one only if a cache exists and
                    // is under 120000 ms old. Example: a fix with radius 350 and a cache saved 90
                    // s ago publishes the cached fix. With a cache 150 s old, or no cache, the 350
                    // m fix itself is published and the cache stays unchanged.
                    if (cacheTime != 0 && System.currentTimeMillis() - cacheTime < 2 * 60 * 1000) {
                        location = cacheLocation;
                    }
                } else {
                    // An accurate fix (radius at most 200) becomes the new cache and restarts the
                    // two-minute window.
                    cacheLocation = location;
                    cacheTime = System.currentTimeMillis();
                }
                // Builds the map SDK's location data from whichever fix survived, using its radius
                // as the accuracy and keeping its direction.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(location.getDirection()).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                locationData.setValue(locData);
            }
        }
    }

    /**
     * Double-checked locking: the first test runs without the lock, so calls skip locking once the
     * instance exists. The second test inside the lock stops two threads that both saw null from
     * each creating an instance.
     */
    public static HailingMainRepository getInstance() {
        if (instance == null) {
            synchronized (HailingMainRepository.class) {
                if (instance == null) {
                    instance = new HailingMainRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Toggles the mock flag and returns the new value, so true means mock was just switched on.
     */
    public boolean changeMock() {
        this.isMock = !this.isMock;
        return isMock;
    }

    // 实时位置定位
    public void refreshPersonLocation(MutableLiveData<MyLocationData> locationData, boolean isForeground) {
        // A fresh listener is made on each call, so the location cache restarts; isForeground is
        // passed through to LocationHelper unchanged.
        LocationHelper.getInstance().startLocation(new MyLocationListener(locationData), isForeground);
    }

    // 停止定位
    public void stopPersonLocation() {
        LocationHelper.getInstance().stopLocation();
    }

    private RestService getRestService() {
        return NetManager.getService();
    }


    /**
     * 提交订单
     * @param requestBody 提交订单body体
     * @param outputData 接收订单
     */
    public void submitOrder(TaxiOrderRequestBody requestBody, MutableLiveData<TaxiOrderInfoResponse> outputData) {
        // When a response fails NetUtils.checkResp, its server message is toasted if the response
        // exists, but the response is still published so observers can inspect its status. A
        // network error publishes null instead.
        getRestService().submitOrder(requestBody).compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (!NetUtils.checkResp(response)) {
                        if (response != null) {
                            Util.showToast(response.getMsg());
                        }
                    }
                    outputData.setValue(response);
                }, error -> {
                    outputData.setValue(null);
                });
    }

    /**
     * 请求行程
     */
    public void reqOrderInProcess(MutableLiveData<OrderDetailResponse> outputData) {
        // Success always publishes the response, whatever checkResp returns. An error is logged
        // and shown but leaves outputData untouched, so observers keep their previous value.
        getRestService().getOrderInProcess().compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    NetUtils.checkResp(response);
                    HLog.i("start OrderInProcess resp:");
                    outputData.setValue(response);
                }, error -> {
                    HLog.i("start OrderInProcess error:" + error.getMessage());
                    Util.showError(error);
                });
    }

    /**
     * 取消行程
     */
    public void reqCancelOrderSilent(String orderNum) {
        // Makes the same cancel call as reqCancelOrder, with empty second and third arguments, but
        // discards the result; only errors surface, through Util.showError.
        getRestService().cancelOrder(orderNum, "", "")
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                }, error -> {
                    Util.showError(error);
                });
    }

    /**
     * 取消行程
     * @param orderNum 订单号
     */
    public void reqCancelOrder(String orderNum, MutableLiveData<BaseResponse> outputData) {
        getRestService().cancelOrder(orderNum, "", "")
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    // Every response is published, so observers also see a rejected cancel.
                    NetUtils.checkResp(response);
                    outputData.setValue(response);
                }, error -> {
                    Util.showError(error);
                    outputData.setValue(null);
                });
    }

    /**
     * 确认上车
     * @param orderNum 订单号 手机号 确认码
     */
    public void reqOrderVerify(String orderNum, String phoneNum, String code, MutableLiveData<BaseResponse> outputData) {
        getRestService().verifyOrder(orderNum, phoneNum, code)
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    // As with cancel, a rejected verification is published too.
                    NetUtils.checkResp(response);
                    outputData.setValue(response);
                }, error -> {
                    Util.showError(error);
                    outputData.setValue(null);
                });
    }

    /**
     * 请求订单详情
     * @param orderNum 订单号
     * @param outputData
     */
    public void reqOrderDetail(String orderNum, MutableLiveData<OrderDetailResponse.OrderStatusData> outputData) {
        // Only a response that passes checkResp publishes its data. Failed responses and errors
        // publish nothing, so observers see no change.
        getRestService().getOrderStatusInfo(orderNum).compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (NetUtils.checkResp(response)) {
                        outputData.setValue(response.getData());
                    }
                }, error -> {

                });
    }

    /**
     * 司机实时位置
     * @param plateId 车牌
     * @param outputData
     */
    public void reqCarPosition(String plateId, MutableLiveData<CarLocationInfoResponse.Data> outputData) {
        // Follows the same pattern as reqOrderDetail: only a passing response publishes its data,
        // keyed by the plate passed in.
        getRestService().getCarPostion(plateId).compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (NetUtils.checkResp(response)) {
                        outputData.setValue(response.getData());
                    }
                }, error -> {

                });
    }

    /**
     * 公告
     * @param outputData
     */
    public void reqAnnounce(MutableLiveData<AnnounceResponse> outputData) {
        // Uses the op service rather than getRestService. Every response is published even when
        // checkResp rejects it, and an error publishes null.
        NetManager.getOpService().getAnnounce().compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    NetUtils.checkResp(response);
                    outputData.setValue(response);
                }, error -> {
                    outputData.setValue(null);
                });
    }

    /**
     * 评价上传
     * @param requestBody
     * @param outputData
     */
    public void sendEvaluate(EvaluateRequestBody requestBody, MutableLiveData<BaseResponse> outputData) {
        // Publishes every response and publishes null on error. Observers can therefore tell a
        // transport failure (null) from a response that fails checkResp (non-null).
        getRestService().sendEvaluate(requestBody).compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
            NetUtils.checkResp(response);
            outputData.setValue(response);
        }, error -> {
            Util.showError(error);
            outputData.setValue(null);
        });
    }

    /**
     * 坐标点是否在服务区域内
     * @param lat 坐标
     * @param lng
     * @param outputData
     */
    public void getPointInArea(String lat, String lng, MutableLiveData<Boolean> outputData) {
        // Reduces the answer to a boolean: true only when the check passes and the data status is
        // the string "0". A status such as "1", a failed check or an error all publish false, so
        // observers can't tell "outside" from "request failed".
        getRestService().pointInArea(lat, lng).compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (NetUtils.checkResp(response)) {
                        outputData.setValue("0".equals(response.getData().getStatus()));
                    } else {
                        outputData.setValue(false);
                    }
                }, error -> {
                    outputData.setValue(false);
                    Util.showError(error);
                });
    }

    /**
     * 获取地图覆盖区域信息
     * @param outputData 更新覆盖区域信息
     */
    public void getAvailableAreas(String city, MutableLiveData<ArrayList<AvailableAreaResponse.AreaData>> outputData) {
        // Passes an empty first argument plus the city and the NetManager channel. Only passing
        // responses publish their area list; errors are only shown.
        getRestService().getAvailableAreas("", city, NetManager.getChannel())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (NetUtils.checkResp(response)) {
                        outputData.setValue(response.getData().getAreas());
                    }
                }, error -> Util.showError(error));
    }

    /**
     * 获取可用城市列表
     * @param outputData 城市列表
     */
    public void getOperateCityList(MutableLiveData<ArrayList<String>> outputData) {
        // The checkResp result is ignored here. Any non-null response publishes its data, while a
        // null response or an error publishes null.
        getRestService().getOpenCity()
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    NetUtils.checkResp(response);
                    if (response != null) {
                        outputData.setValue(response.getData());
                    } else {
                        outputData.setValue(null);
                    }
                }, error -> outputData.setValue(null));
    }

    /**
     * 可提供服务时间
     * @param city
     */
    public void getAvailableTime(String city, MutableLiveData<AvailableTimeResponse> outputData) {
        // Only passing responses are published. An error publishes null and shows the error, while
        // a response that fails the check publishes nothing.
        getRestService().availableTime(city)
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (NetUtils.checkResp(response)) {
                        outputData.setValue(response);
                    }
                }, error -> {
                    outputData.setValue(null);
                    Util.showError(error);
                });
    }

    /**
     * 请求站点
     * @param keyword 关键词
     * @param outputData 接受站点信息
     */
    public void reqStation(String city, String lat, String lng, String keyword, MutableLiveData<ArrayList<StationInfo>> outputData) {
        // On success the stations are copied into a new ArrayList before publishing. A failed
        // check or an error publishes an empty list rather than null, so observers can always read
        // a size.
        getRestService().getStationInfo(city, lat, lng, keyword, NetManager.getChannel())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe( stationInfoResponse -> {
                    if (NetUtils.checkResp(stationInfoResponse)) {
                        ArrayList<StationInfo> items = new ArrayList<>(stationInfoResponse.getData().getStations());
                        outputData.setValue(items);
                        HLog.i("start reqStation size:" + items.size());
                    } else {
                        outputData.setValue(new ArrayList<>());
                        HLog.i("start reqStation check Error:");
                    }
                }, error -> {
                    HLog.i("start reqStation error:" + error.getMessage());
                    outputData.setValue(new ArrayList<>());
                    Util.showError(error);
                });
    }
}
