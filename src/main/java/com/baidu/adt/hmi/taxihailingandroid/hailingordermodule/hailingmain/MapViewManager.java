/*
 * Drives the map on the main ride-hailing screen. It creates the MapView, listens to the view
 * model's LiveData, and redraws markers, routes and listeners whenever the ride status changes.
 * Station markers carry name labels. After each pan or zoom, a collision check decides which side
 * of each marker its label shows on. MapHandler runs the timed work: the wait counter, the 300 ms
 * car-position refresh and the periodic recentering. The constructor, then init(), must run before
 * observe(), showDomain() or onStatusChange(), because those use the map and the sub-managers that
 * init() creates.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import androidx.lifecycle.Observer;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.TaxiHailingStatus;
import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CarLocationInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.TaxiOrderInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.adt.hmi.taxihailingandroid.utils.TextUtil;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.adt.hmi.taxihailingandroid.widget.StrokeTextView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.ConvertUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MapViewManager {

    /**
     * Message codes handled by MapHandler.handleMessage; each value selects one branch there.
     */
    public static final int UPDATE_TIME = 0;
    public static final int CLEAR_TIME = 1;
    public static final int RESET_LOCATION = 2;
    public static final int SET_TIME = 3;
    public static final int REFRESH_CAR_POSITION = 4;
    public static final int AUTO_RESET_LOCATION = 5;
    /**
     * Delay in milliseconds between REFRESH_CAR_POSITION rounds while car refresh is enabled.
     */
    public static final int TIME_CAR_LOCATION_TIME = 300;

    /**
     * Bundle keys: STATION_ID is stored in each station marker's extra info, and TIME carries the
     * booking time string in a SET_TIME message.
     */
    public static final String STATION_ID = "stationId";
    public static final String TIME = "time";

    public BaiduMap mBaiduMap;
    /**
     * Icon for the fixed center marker; showCenterMarker copies its bitmap into targetView.
     */
    public final BitmapDescriptor mapCenterbitmap;
    public MapCenterControlManager mapCenterControlManager;
    /**
     * Marker icon for stations; when it is null, addStationInfo adds no marker.
     */
    public BitmapDescriptor duLocationBitmap;
    public HailingMainActivity activity;
    public HailingMainViewModel hailingMainViewModel;
    public MapView mMapView;
    public MapRouteManager mapRouteManager;
    public MapHandler mapHandler;

    public CarPositionManager carPositionManager;
    public StartEndStationManager startEndStationManager;
    public CircleViewManager circleViewManager;

    /**
     * Screen pixel where the center marker is drawn. showCenterMarker computes it once from the
     * map target, and it is then reused to read the coordinate under the marker.
     */
    public Point screenCenterPoint;
    /**
     * Map coordinate last seen under screenCenterPoint; the touch listener compares against it to
     * detect that the map has moved.
     */
    public LatLng screenCenterLatLng;
    public ImageView targetView;

    /**
     * Station markers added by this class, kept so clearStationOverlay can remove them again.
     */
    public ArrayList<Overlay> stationOverlays = new ArrayList<>();
    /**
     * Station id to name InfoWindow. refreshStationInfo uses the presence of a key to skip adding
     * a second marker for the same station.
     */
    public HashMap<String, InfoWindow> nameInfoWindow = new HashMap<>();

    /**
     * Builds a clickable station marker at the station's coordinates, with a two-sided name label
     * as its InfoWindow. The InfoWindow is registered under the station id, and the id is stored
     * in the marker's extras for onMarkerClick. Returns null when the station icon is missing.
     */
    private Overlay addStationInfo(StationInfo stationInfo) {
        LatLng llD = new LatLng(Double.parseDouble(stationInfo.getBdLat()),
                Double.parseDouble(stationInfo.getBdLng()));
        if (duLocationBitmap == null) {
            return null;
        }

        OverlayOptions duOverlay = new MarkerOptions().position(llD)
                .perspective(true).yOffset(ConvertUtils.dp2px(13))
                .clickable(true)
                .icon(duLocationBitmap);

        //站点名称
        View stationView = LayoutInflater.from(activity).inflate(R.layout.layout_station_name, null);
        StrokeTextView tvLeft = stationView.findViewById(R.id.tv_left);
        StrokeTextView tvRight = stationView.findViewById(R.id.tv_right);

        // Label height follows the line count of the name. For one line the offset is 8 dp; for
        // three lines it is 3*8 + 2*2 = 28 dp.
        int lines =TextUtil.getLine(stationInfo.getName());
        // Both sides get the same text; showStationWithName later makes only one of them visible.
        tvLeft.setText(TextUtil.addNewLine(stationInfo.getName()));
        tvRight.setText(TextUtil.addNewLine(stationInfo.getName()));
        InfoWindow infoWindow = new InfoWindow(stationView, MapUtil.stationToLat(stationInfo), ConvertUtils.dp2px(lines * 8 + (lines - 1) * 2));
        ((MarkerOptions) duOverlay).infoWindow(infoWindow);
        // A second call for the same id replaces the stored window, so the map holds one window
        // per station.
        nameInfoWindow.put(stationInfo.getId(), infoWindow);

        Bundle stationIdInfo = new Bundle();
        stationIdInfo.putString(STATION_ID, stationInfo.getId());

        Overlay overlay = mBaiduMap.addOverlay(duOverlay);
        // The station id in the extras is what onMarkerClick reads to find the tapped station.
        overlay.setExtraInfo(stationIdInfo);
        return overlay;
    }

    /**
     * Hides both name labels of a station without removing its marker or InfoWindow. Does nothing
     * if the station has no registered window.
     */
    private void cancelStationWithName(StationInfo stationInfo) {
        InfoWindow infoWindow = nameInfoWindow.get(stationInfo.getId());
        if (infoWindow == null || infoWindow.getView() == null) {
            return;
        }
        TextView tvLeft = infoWindow.getView().findViewById(R.id.tv_left);
        if(tvLeft!=null){
            tvLeft.setVisibility(View.INVISIBLE);
        }
        TextView tvRight = infoWindow.getView().findViewById(R.id.tv_right);
        if(tvRight!=null){
            tvRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows exactly one label side: direct 0 makes the left label visible and hides the right one,
     * and any other value does the opposite.
     */
    private void showStationWithName(StationInfo stationInfo, int direct) {
        InfoWindow infoWindow = nameInfoWindow.get(stationInfo.getId());
        if (infoWindow == null || infoWindow.getView() == null) {
            return;
        }
        TextView tvLeft = infoWindow.getView().findViewById(R.id.tv_left);
        if(tvLeft!=null){
            tvLeft.setVisibility(direct==0?View.VISIBLE:View.INVISIBLE);
        }
        TextView tvRight = infoWindow.getView().findViewById(R.id.tv_right);
        if(tvRight!=null){
            tvRight.setVisibility(direct==0?View.INVISIBLE:View.VISIBLE);
        }
    }

    /**
     * Forgets the name windows only; the markers themselves are removed by clearStationOverlay or
     * mBaiduMap.clear().
     */
    private void clearStationNamesInfo() {
        nameInfoWindow.clear();
    }

    /**
     * Removes each tracked marker not already removed (for example by an earlier
     * mBaiduMap.clear()), then empties the list.
     */
    private void clearStationOverlay() {
        if (stationOverlays.size() > 0) {
            for (Overlay overlay : stationOverlays) {
                if (!overlay.isRemoved()) {
                    overlay.remove();
                }
            }
            stationOverlays.clear();
        }
    }

    /**
     * Only stores references and loads the two icons. The map, the handler and the sub-managers do
     * not exist until init().
     */
    public MapViewManager(HailingMainActivity activity,
                          HailingMainViewModel hailingMainViewModel) {
        this.activity = activity;
        this.hailingMainViewModel = hailingMainViewModel;
        duLocationBitmap = BitmapDescriptorFactory
                .fromAssetWithDpi("icon_du_location.png");
        mapCenterbitmap = BitmapDescriptorFactory
                .fromAssetWithDpi("icon_map_center.png");
    }

    /**
     * Creates the map first, because every sub-manager created after it receives mBaiduMap or
     * mMapView. The same CarPositionManager is shared by the handler and the route manager.
     */
    public void init() {
        initBaiduMap();

        carPositionManager = new CarPositionManager();
        mapHandler = new MapHandler(activity, hailingMainViewModel, carPositionManager);

        mapRouteManager = new MapRouteManager(activity, mBaiduMap, mMapView, hailingMainViewModel, carPositionManager);
        circleViewManager = new CircleViewManager(activity, hailingMainViewModel, mMapView, mBaiduMap);
        mapCenterControlManager = new MapCenterControlManager(activity, hailingMainViewModel, mBaiduMap, mapRouteManager);
        startEndStationManager = new StartEndStationManager(activity, hailingMainViewModel, mBaiduMap);
    }

    /**
     * Runs on the thread whose Looper it is bound to. It holds the activity, the view model, the
     * car manager and the wait label through weak references, so queued delayed messages do not
     * keep them reachable.
     */
    public static class MapHandler extends Handler {

        public WeakReference<HailingMainActivity> activityWeakReference;
        public WeakReference<HailingMainViewModel> modelWeakReference;
        public WeakReference<TextView> tvWeakReference;
        public WeakReference<CarPositionManager> carPositionManagerWeakReference;

        /**
         * Parses the booking time sent with SET_TIME.
         */
        public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        /**
         * Start of the wait, in epoch seconds; 0 means unset, and UPDATE_TIME then starts counting
         * from now.
         */
        public int time = 0;

        private MapHandler(HailingMainActivity activity, HailingMainViewModel hailingMainViewModel, CarPositionManager carPositionManager) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.modelWeakReference = new WeakReference<>(hailingMainViewModel);
            this.carPositionManagerWeakReference = new WeakReference<>(carPositionManager);

        }

        /**
         * Sets the label the UPDATE_TIME loop writes into. The loop stops rescheduling once this
         * label has been collected.
         */
        public void setTvWait(TextView tvWait) {
            tvWeakReference = new WeakReference<>(tvWait);
        }


        @Override
        public void handleMessage(Message msg) {

            HailingMainActivity activity = activityWeakReference.get();
            HailingMainViewModel hailingMainViewModel = modelWeakReference.get();
            CarPositionManager carPositionManager = carPositionManagerWeakReference.get();

            // CLEAR_TIME only resets the start time; it does not cancel a running UPDATE_TIME
            // loop.
            if (msg.what == CLEAR_TIME) {
                time = 0;
            } else if (msg.what == RESET_LOCATION) {
                activity.mapViewManager.resetMapCenter();
            } else if (msg.what == SET_TIME) {
                time = 0;
                try {
                    String times = msg.getData().getString(TIME);
                    Date date = sdf.parse(times);
                    time = (int) (date.getTime() / 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == REFRESH_CAR_POSITION) {
                if (carPositionManager != null && carPositionManager.isEnableRefreshCar()) {
                    CarLocationInfoResponse.Data carLocationData = carPositionManager.getPosition();

                    hailingMainViewModel.getCarLocation().postValue(carLocationData);
                    this.sendEmptyMessageDelayed(REFRESH_CAR_POSITION, TIME_CAR_LOCATION_TIME);
                }

            } else if (msg.what == AUTO_RESET_LOCATION) {
                if (carPositionManager != null && carPositionManager.isEnableRefreshCar()) {
                    activity.mapViewManager.resetLocation();
                    this.sendEmptyMessageDelayed(AUTO_RESET_LOCATION,  8 * 1000);
                }
            } else {
                // Only the UPDATE_TIME path checks that the activity and view model are still
                // alive and the activity is not finishing.
                if (activity == null || hailingMainViewModel == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }
                // The wait counter only advances in WAIT_TAKE_ORDER; in any other status the
                // message is dropped and the loop ends.
                if (TaxiHailingStatus.WAIT_TAKE_ORDER.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())) {

                    if (msg.what == UPDATE_TIME) {
                        if (tvWeakReference != null) {
                            TextView tvWait = tvWeakReference.get();
                            if (time == 0) {
                                time = (int) (System.currentTimeMillis() / 1000);
                            }
                            // Elapsed seconds since the wait started. A value above
                            // MAX_WAIT_TIME/1000 + 60, or a negative one from a future booking
                            // time or a clock change, restarts the count at 0.
                            int timeOut = (int) (System.currentTimeMillis() / 1000) - time;
                            if (timeOut > MainConstant.MAX_WAIT_TIME / 1000 + 60 || timeOut < 0) {
                                //超出范围时从当前时间重新计时
                                time = (int) (System.currentTimeMillis() / 1000);
                                timeOut = 0;
                            }
                            if (tvWait != null) {
                                DecimalFormat formater = new DecimalFormat("00");
                                // Formats as minutes:seconds with two-digit seconds; for example
                                // 125 s is shown as "2:05".
                                tvWait.setText(String.format("%d:%s",timeOut / 60,formater.format(timeOut % 60)));
                                // Reschedules only while the label is still reachable, so the 1 s
                                // loop ends with the view.
                                sendEmptyMessageDelayed(UPDATE_TIME, 1000);
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Car position updates apply only while the order is in WAIT_CAR, ARRIVE_START or DRIVING.
     * Returns false when the status LiveData or its value is null.
     */
    private boolean checkShowCarStatus() {
        if (hailingMainViewModel.getTaxiHailingStatus() == null || hailingMainViewModel.getTaxiHailingStatus().getValue() == null) {
            return false;
        }
        return TaxiHailingStatus.WAIT_CAR.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())
                || TaxiHailingStatus.ARRIVE_START.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())
                || TaxiHailingStatus.DRIVING.equals(hailingMainViewModel.getTaxiHailingStatus().getValue());
    }

    /**
     * Registers lifecycle-bound observers on the view model. It needs init() to have run, since
     * the callbacks use mapCenterControlManager, mapRouteManager and carPositionManager.
     */
    public void observe() {

        hailingMainViewModel.getStartStationInfo().observe(activity, stationInfo -> {
            if (stationInfo != null)
                //如果选中了一个新的上车站点，则自动重置地图中心
                mapCenterControlManager.mapCenter();
        });

        // Receives the position published by the REFRESH_CAR_POSITION loop, moves the car icon on
        // the route overlay with its heading, and redraws the route.
        hailingMainViewModel.getCarLocation().observe(activity, carLocationData -> {
            if (carLocationData != null && !TextUtils.isEmpty(carLocationData.getBdLng()) && checkShowCarStatus()) {
                LatLng carLatLng = new LatLng(Double.parseDouble(carLocationData.getBdLat()), Double.parseDouble(carLocationData.getBdLng()));
                mapRouteManager.drivingRouteOverlay.setCarInfo(carLatLng, MapUtil.getRotateFromAngle(carLocationData.getAngle()));

                mapRouteManager.showRoute(null);

            }

        });

        // Raw positions from the network are only stored with a timestamp; carPositionManager
        // turns them into the values the handler publishes every 300 ms.
        hailingMainViewModel.getRawCarLocation().observe(activity, data -> {
            if (data != null && !TextUtils.isEmpty(data.getBdLng()) && checkShowCarStatus()) {

                carPositionManager.addPosition(System.currentTimeMillis(), data);
            }

        });

        // Each non-null order in process registers a fresh one-shot station observer through
        // showInitStationOnce.
        hailingMainViewModel.getOrderInProcess().observe(activity, hailingOrderResponse -> {
            HLog.i("start getOrderInProcess ...null?: " + (hailingOrderResponse == null));

            if (hailingOrderResponse == null) {
                return;
            }

            showInitStationOnce(hailingOrderResponse);

        });

        // Drives station loading from the passenger's location. During DRIVING and ENDING it
        // returns early, so setMyLocationData at the end is also skipped in those states.
        hailingMainViewModel.getLocationData().observe(activity, myLocationData -> {
            if (myLocationData == null) {
                return;
            }
            // Uses reference comparison, which for the enum constants in this statement gives the
            // same result as equals.
            if (TaxiHailingStatus.DRIVING == hailingMainViewModel.getTaxiHailingStatus().getValue()
                    || TaxiHailingStatus.ENDING == hailingMainViewModel.getTaxiHailingStatus().getValue()) {
                return;
            }

            // The first location without a station list triggers the station request.
            if (hailingMainViewModel.getInitStationInfo().getValue() == null) {
                HLog.i("start reqStartInfo ...:");
                hailingMainViewModel.reqStartInfo();
            } else {
                if (TaxiHailingStatus.INIT.equals(hailingMainViewModel.getTaxiHailingStatus().getValue()) || TaxiHailingStatus.START_STATION.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())) {
                    //在起站点阶段
                    if (MapUtil.compareLatLonForStationRefresh(MapUtil.getLatLng(myLocationData),
                            MapUtil.getLatLng(hailingMainViewModel.getLastLocation()))) {
                        hailingMainViewModel.reqStartInfo();
                        showInitStationOnce((OrderDetailResponse) hailingMainViewModel.getOrderInProcess().getValue());
                    }
                }
            }


            mBaiduMap.setMyLocationData(myLocationData);
        });

    }

    /**
     * Handles the station list once. A null or empty list leaves the observer registered, and the
     * first non-empty list removes it. A live order (with a number, not ended, not cancelled in
     * the view model, not timed out) is restored through prepareData. Otherwise the stations are
     * drawn through dealStationInfo, but only after the map reports it has loaded.
     */
    private void showInitStationOnce(OrderDetailResponse hailingOrderResponse) {
        hailingMainViewModel.getInitStationInfo().observe(activity, new Observer<ArrayList<StationInfo>>() {
            @Override
            public void onChanged(ArrayList<StationInfo> stationInfos) {
                if (stationInfos == null || stationInfos.size() == 0) {
                    return;
                }
                HLog.i("start StationInfo size:" + stationInfos.size());
                //只处理一次
                hailingMainViewModel.getInitStationInfo().removeObserver(this);
                if (hailingOrderResponse != null && hailingOrderResponse.getData() != null
                        && !TextUtils.isEmpty(hailingOrderResponse.getData().getOrderNo())
                        && !hailingOrderResponse.isOrderEnd()
                        && !hailingMainViewModel.isCancelOrder(hailingOrderResponse.getData().getOrderNo())
                        && !hailingOrderResponse.checkTimeout()) {
                    prepareData(hailingOrderResponse);
                    hailingMainViewModel.getOrderDetail().postValue(hailingOrderResponse.getData());
                } else {
                    // Another one-shot observer: it waits for mapStatus to be true, because
                    // station markers and projections need a loaded map.
                    hailingMainViewModel.getMapStatus().observe(activity, new Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean mapStatus) {
                            if (mapStatus != null && mapStatus) {
                                hailingMainViewModel.getMapStatus().removeObserver(this);
                                dealStationInfo(stationInfos);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Entry point for status changes; ignores a missing status and otherwise delegates to
     * onStatus.
     */
    public void onStatusChange() {
        if (hailingMainViewModel.getTaxiHailingStatus() == null || hailingMainViewModel.getTaxiHailingStatus().getValue() == null) {
            return;
        }

        onStatus(hailingMainViewModel.getTaxiHailingStatus().getValue());
    }

    /**
     * Starts car polling at most once per run. The activity flag guards sending message 1 to the
     * activity handler, and the enable flag guards the REFRESH_CAR_POSITION loop, so repeated
     * calls do not start a second loop.
     */
    private void refreshCarLocation() {
        if (!activity.isRequestCarLocation()) {
            activity.setRequestCarLocation(true);
            activity.getHandler().sendEmptyMessage(1);
        }
        if (!carPositionManager.isEnableRefreshCar()) {
            carPositionManager.setEnableRefreshCar(true);
            mapHandler.sendEmptyMessage(REFRESH_CAR_POSITION);
        }
    }

    /**
     * Always returns true, so the map consumes every marker tap. Taps only act in INIT or
     * START_STATION. A pending RESET_LOCATION is cancelled first, so a queued recenter cannot
     * override the tap.
     */
    private boolean onMarkerClick(Marker marker) {
        if (!TaxiHailingStatus.INIT.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())
                && !TaxiHailingStatus.START_STATION.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())) {
            return true;
        }
        if (marker != null && marker.getExtraInfo() != null) {
            String clickStationId = marker.getExtraInfo().getString(STATION_ID);
            mapHandler.removeMessages(RESET_LOCATION);
            ArrayList<StationInfo> stationInfos = (ArrayList<StationInfo>) hailingMainViewModel.getInitStationInfo().getValue();
            if (stationInfos != null && !TextUtils.isEmpty(clickStationId)) {
                for (StationInfo stationInfo : stationInfos) {
                    if (stationInfo.getId().equals(clickStationId)) {

                        // A station that passes checkStartStationDistance becomes the start
                        // station. Any other tapped station only has the map jump to it.
                        boolean isSelect = MapUtil.checkStartStationDistance(stationInfo);
                        if (isSelect) {
                            hailingMainViewModel.getStartStationInfo().postValue(stationInfo);
                        } else {
                            mapCenter(stationInfo.getBdLat(), stationInfo.getBdLng(), true);
                        }
                        return true;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Rebuilds the map for one ride status: it picks which markers, route, circle and my-location
     * layer are shown, and which marker click listener is active. Most cases call
     * mBaiduMap.clear() first, which also removes station markers, so any nameInfoWindow entries
     * must be cleared with them.
     */
    private void onStatus(TaxiHailingStatus status) {
        switch (status) {
            case INIT:
                // INIT wipes the map and timers and enables station taps; the station markers come
                // later from dealStationInfo.
                showCenterMarker();
                clearMessageAndCacheCarInfo();
                clearStationNamesInfo();
                mBaiduMap.clear();
                mBaiduMap.setMyLocationEnabled(true);

                hailingMainViewModel.refreshPersonLocation();

                mBaiduMap.setOnMarkerClickListener(this::onMarkerClick);

                closeCircleView();

                mapRouteManager.closeRoute();
                break;
            case START_STATION:
                // START_STATION does not clear the map, so the station markers drawn during INIT
                // stay visible.
                showCenterMarker();
                //起点站点显示状态，地图中心在起点站点或者“请输入下车点状态”
                mBaiduMap.setMyLocationEnabled(true);

                hailingMainViewModel.refreshPersonLocation();

                mapCenterControlManager.mapCenter();

                mBaiduMap.setOnMarkerClickListener(this::onMarkerClick);

                closeCircleView();

                mapRouteManager.closeRoute();
                break;
            case END_STATION:
                // END_STATION shows the planned start-to-end route. Once the route reports back,
                // the temporary start and end markers are closed and the camera is centered.
                removeCenterMarker();
                clearMessageAndCacheCarInfo();
                clearStationNamesInfo();
                mBaiduMap.clear();
                startEndStationManager.showStartAndEnd();



                mapRouteManager.setShowState(MapRouteManager.RouteState.PLAN);
                mapRouteManager.showRoute(distance -> {
                    startEndStationManager.closeStartAndEnd();

                    mapCenterControlManager.mapCenter();
                });
                mBaiduMap.setMyLocationEnabled(true);

                hailingMainViewModel.refreshPersonLocation();

                mBaiduMap.setOnMarkerClickListener(null);

                closeCircleView();
                break;
            case WAIT_TAKE_ORDER:
                // WAIT_TAKE_ORDER keeps only the end station and starts the waiting circle with
                // its 1 s counter.
                mBaiduMap.clear();

                startEndStationManager.showEndStation();


                mapCenterControlManager.mapCenter();

                showCircleAndWaitTime();

                mBaiduMap.setMyLocationEnabled(true);

                hailingMainViewModel.refreshPersonLocation();

                mBaiduMap.setOnMarkerClickListener(null);

                mapRouteManager.closeRoute();
                break;
            case WAIT_CAR:
                //刷新用车页面
                clearMessageAndCacheCarInfo();

                mBaiduMap.clear();
                refreshCarLocation();
                startEndStationManager.showStartAndEnd();


                mapRouteManager.setShowState(MapRouteManager.RouteState.GET_WALK);
                mapHandler.removeMessages(AUTO_RESET_LOCATION);
                mapHandler.sendEmptyMessageDelayed(AUTO_RESET_LOCATION,1 * 1000);

                mapRouteManager.showRoute(duration -> {
                    startEndStationManager.closeStartAndEnd();

                    mapCenterControlManager.mapCenter();
                });
                mBaiduMap.setMyLocationEnabled(true);

                hailingMainViewModel.refreshPersonLocation();

                mBaiduMap.setOnMarkerClickListener(null);

                closeCircleView();
                break;
            case ARRIVE_START:
                // ARRIVE_START drops the route and clears the activity's request flag; the next
                // refreshCarLocation call can send the activity message again.
                clearMessageAndCacheCarInfo();

                mBaiduMap.clear();
                startEndStationManager.showStartAndEnd();


                mapRouteManager.setShowState(MapRouteManager.RouteState.CAR_ARRIVE);
                mapRouteManager.closeRoute();

                mBaiduMap.setMyLocationEnabled(true);
                activity.setRequestCarLocation(false);

                hailingMainViewModel.refreshPersonLocation();

                mBaiduMap.setOnMarkerClickListener(null);

                closeCircleView();

                mapCenterControlManager.mapCenter();
                break;
            case DRIVING:


                // DRIVING starts from an empty position history, turns off the passenger location
                // layer, shows the driving route and runs the first recenter after 2 s.
                carPositionManager.clear();

                circleViewManager.closeView();
                removeCenterMarker();

                refreshCarLocation();

                mBaiduMap.setMyLocationEnabled(false);

                hailingMainViewModel.stopPersonLocation();
                startEndStationManager.showStartAndEnd();

                mapHandler.removeMessages(AUTO_RESET_LOCATION);
                mapHandler.sendEmptyMessageDelayed(AUTO_RESET_LOCATION,2 * 1000);

                mapRouteManager.setShowState(MapRouteManager.RouteState.DRIVE);
                mapRouteManager.showRoute(distance -> {
                    startEndStationManager.closeStartAndEnd();

                    mapCenterControlManager.mapCenter();
                });


                mBaiduMap.setOnMarkerClickListener(null);

                closeCircleView();
                break;
            case ENDING:
                // ENDING stops polling and person location, and shows the planned route between
                // the two stations again.
                clearMessageAndCacheCarInfo();
                circleViewManager.closeView();
                removeCenterMarker();
                activity.setRequestCarLocation(false);

                mBaiduMap.setMyLocationEnabled(false);

                hailingMainViewModel.stopPersonLocation();
                startEndStationManager.showStartAndEnd();


                mapRouteManager.setShowState(MapRouteManager.RouteState.PLAN);
                mapRouteManager.showRoute(distance -> {
                    startEndStationManager.closeStartAndEnd();

                    mapCenterControlManager.mapCenter();
                });

                mBaiduMap.setOnMarkerClickListener(null);

                closeCircleView();
                break;
            case FINISH:
                // FINISH leaves only the start and end markers with the route state NONE.
                clearMessageAndCacheCarInfo();
                mBaiduMap.clear();
                activity.setRequestCarLocation(false);

                startEndStationManager.showStartAndEnd();


                mapCenterControlManager.mapCenter();

                mapRouteManager.setShowState(MapRouteManager.RouteState.NONE);

                mBaiduMap.setOnMarkerClickListener(null);

                closeCircleView();
                break;
            case WAIT_OVER_TIME:
                // WAIT_OVER_TIME clears everything except the start and end markers and keeps the
                // passenger location visible.
                clearMessageAndCacheCarInfo();
                mBaiduMap.clear();

                startEndStationManager.showStartAndEnd();

                mBaiduMap.setMyLocationEnabled(true);

                hailingMainViewModel.refreshPersonLocation();

                mBaiduMap.setOnMarkerClickListener(null);

                closeCircleView();
                mapRouteManager.closeRoute();
                break;
        }
    }

    /**
     * When a pan ends in INIT or START_STATION, reads the coordinate under the center marker. If
     * it differs from screenCenterLatLng, it picks the first station in list order within 200 m
     * (DistanceUtil returns meters). In the current city this queues RESET_LOCATION, which makes
     * the handler call resetMapCenter. In another city it clears the start station and animates to
     * that station.
     */
    public BaiduMap.OnMapTouchListener onMapTouchListener = new BaiduMap.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (TaxiHailingStatus.INIT.equals(hailingMainViewModel.getTaxiHailingStatus().getValue()) ||
                        TaxiHailingStatus.START_STATION.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())) {

                    LatLng mapCenterLatLng = mBaiduMap.getProjection()
                            .fromScreenLocation(screenCenterPoint);
                    if (mBaiduMap.getMapStatus().target == null
                            || !MapUtil.rawCompareLatLon(screenCenterLatLng, mapCenterLatLng)) {
                        screenCenterLatLng = mapCenterLatLng;
                        StationInfo nearestStationInfo = null;
                        boolean haveStation=false;
                        ArrayList<StationInfo> stationInfoList = (ArrayList<StationInfo>) hailingMainViewModel.getInitStationInfo().getValue();
                        if (stationInfoList != null && stationInfoList.size() > 0) {
                            for (StationInfo stationInfo : stationInfoList) {
                                double distance = DistanceUtil.getDistance(mapCenterLatLng, MapUtil.getLatLng(stationInfo.getBdLat(), stationInfo.getBdLng()));
                                if (distance <= 200.0){
                                    haveStation = true;
                                    nearestStationInfo = stationInfo;
                                    break;
                                }
                            }
                            if (haveStation) {

                                String currentCityName = hailingMainViewModel.getCityName().getValue();
                                if (Util.compareCityName(nearestStationInfo.getCity(), currentCityName)) {
                                    mapHandler.sendEmptyMessage(RESET_LOCATION);
                                } else {
                                    hailingMainViewModel.getStartStationInfo().postValue(null);
                                    mapAnimateCenter(
                                            nearestStationInfo.getBdLat(), nearestStationInfo.getBdLng(), true);
                                }
                            }
                        }
                    }
                }
            } else {
                // Any touch other than finger-up cancels a queued RESET_LOCATION, so a recenter
                // never fires while the user is still touching the map.
                mapHandler.removeMessages(RESET_LOCATION);
            }
        }
    };

    /**
     * Forwards destruction to the MapView; the handler's queued messages are not removed here.
     */
    public void destroy() {
        mMapView.onDestroy();

    }

    /**
     * 初始化BaiduMap
     */
    private void initBaiduMap() {

        // Starts from a default map status, with no compass and no zoom buttons. The MapView is
        // built in code and placed inside fl_map.
        MapStatus.Builder builder = new MapStatus.Builder();
        BaiduMapOptions options = new BaiduMapOptions().mapStatus(builder.build()).compassEnabled(false).zoomControlsEnabled(false);
        mMapView = new MapView(activity,
                options);
        ((FrameLayout) activity.findViewById(R.id.fl_map)).addView(mMapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        mMapView.showScaleControl(false);

        /***
         * 设置渲染地图的模式
         */
        String customFile = Util.getCustomStyleFilePath(activity, "custom_1.sty");
        // The custom style is applied only when a style file path was found.
        if (!TextUtils.isEmpty(customFile)) {
            mMapView.setMapCustomStylePath(customFile);
            mMapView.setMapCustomStyleEnable(true);
        }

        /***
         * 获取UISettings
         */
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        /***
         *  设置UISettings缩放中心设置，DoubleClickZoomEnable双击地图以某个Marker为中心进行缩放。
         */
        uiSettings.setEnlargeCenterWithDoubleClickEnable(true);
        // Tilt and rotate gestures are off, so the map stays north-up and flat; the screen/map
        // conversions used for label collision assume this.
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        // Normal mode with direction shown and a custom location icon; the two 0 arguments are the
        // accuracy circle colors.
        MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true,
                BitmapDescriptorFactory.fromAsset("icon_current_location.png"), 0, 0);
        mBaiduMap.setMyLocationConfiguration(myLocationConfiguration);

        // Sets mapStatus to true once when the map finishes loading. showInitStationOnce and
        // showDomain wait on this value before drawing.
        mBaiduMap.setOnMapLoadedCallback(() -> {
            if (!Boolean.TRUE.equals(hailingMainViewModel.getMapStatus().getValue())) {
                hailingMainViewModel.getMapStatus().setValue(true);
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            // Runs refreshUi on every camera frame and again when the movement ends.
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                refreshUi();
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                refreshUi();

                // Station labels are recalculated only when the movement ends and only while a
                // start station is being chosen, because the label layout depends on the final
                // screen positions.
                if (TaxiHailingStatus.INIT.equals(hailingMainViewModel.getTaxiHailingStatus().getValue()) || TaxiHailingStatus.START_STATION.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())) {
                    refreshStationInfo();

                }
            }

            // In WAIT_TAKE_ORDER it keeps the waiting circle aligned with the map. In DRIVING each
            // camera change pushes the next automatic recenter 8 s into the future, so a user pan
            // is not overridden right away.
            private void refreshUi() {
                if (TaxiHailingStatus.WAIT_TAKE_ORDER.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())
                        && circleViewManager != null) {
                    circleViewManager.refreshLocation();
                }else if(TaxiHailingStatus.DRIVING.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())){
                    mapHandler.removeMessages(AUTO_RESET_LOCATION);
                    mapHandler.sendEmptyMessageDelayed(AUTO_RESET_LOCATION,8 * 1000);
                }
            }

        });
    }

    /**
     * 地图缩放之后重新添加站点
     */
    private void refreshStationInfo() {
        // Adds markers for stations inside the visible bounds, up to SHOW_STATION_LIMIT. Stations
        // that already have a marker still count toward the limit, and stations over the limit are
        // skipped before the collision check. Each shown station's screen point is then checked
        // against the points placed earlier in this pass to pick its label side.
        LatLngBounds latLngBounds = mBaiduMap.getMapStatus().bound;
        ArrayList<StationInfo> stationInfoList = (ArrayList<StationInfo>) hailingMainViewModel.getInitStationInfo().getValue();
        if (stationInfoList == null || stationInfoList.size() == 0) {
            return;
        }
        //碰撞检测专用变量
        ArrayList<Point> aShowPoints = new ArrayList<>();
        ArrayList<Point> aHidePoints = new ArrayList<>();
        ArrayList<StationInfo> showStationInfos = new ArrayList<>();
        ArrayList<StationInfo> hideStationInfos = new ArrayList<>();
        HashMap<Point, StationInfo> stationInfoHashMap = new HashMap<>();
        HashMap<Point, Integer> stationLineHashMap = new HashMap<>();
        int showCount = 0;
        // 遍历站点
        for (StationInfo stationInfo : stationInfoList) {
            LatLng stationLatLng = MapUtil.getLatLng(stationInfo.getBdLat(), stationInfo.getBdLng());
            if (latLngBounds.contains(stationLatLng)) {
                //可能会有避让地址信息
                if (!nameInfoWindow.containsKey(stationInfo.getId())) {
                    if (showCount < MainConstant.SHOW_STATION_LIMIT) {
                        showCount++;
                        Overlay overlay = addStationInfo(stationInfo);
                        if (overlay != null) {
                            stationOverlays.add(overlay);
                        }
                    } else {
                        continue;
                    }
                } else {
                    showCount++;
                }
                //判断碰撞显示页面隐藏文字
                int line = TextUtil.getLine(stationInfo.getName().replaceAll("\n",""));

                Projection projection = mBaiduMap.getProjection();
                // Without a projection, screen positions cannot be computed, so the whole pass
                // stops and no labels change.
                if (projection == null) return;
                Point aPoint = projection.toScreenLocation(stationLatLng);

                MapUtil.CollideResult collideResult = MapUtil.collideCheck(aPoint, aHidePoints, aShowPoints, stationLineHashMap, line);
                int isShow = collideResult.result;
                // Result -1 puts the station into the show list as a reference point for later
                // stations.
                if (isShow == -1) {
                    aShowPoints.add(aPoint);
                    showStationInfos.add(stationInfo);

                    stationInfoHashMap.put(aPoint, stationInfo);
                    stationLineHashMap.put(aPoint, line);

                } else if (isShow == 0) {
                    //判断移除标签
                    StationInfo removeStationInfo = stationInfoHashMap.get(collideResult.point);
                    if (removeStationInfo != null) {
                        aShowPoints.remove(collideResult.point);
                        showStationInfos.remove(removeStationInfo);
                        aHidePoints.add(collideResult.point);
                        hideStationInfos.add(removeStationInfo);
                    }

                    aShowPoints.add(aPoint);
                    showStationInfos.add(stationInfo);

                    stationInfoHashMap.put(aPoint, stationInfo);
                    stationLineHashMap.put(aPoint, line);

                } else if (isShow == 1) {
                    aHidePoints.add(aPoint);
                    hideStationInfos.add(stationInfo);

                    stationLineHashMap.put(aPoint, line);

                } else if (isShow == 2) {
                    //本身就不需要显示了并且本身还在地图上
                    cancelStationWithName(stationInfo);
                }

            }

        }
        // Stations in the hide list get their left label (direct 0), and those in the show list
        // get their right label.
        for (StationInfo stationInfo : hideStationInfos) {
            showStationWithName(stationInfo, 0);
        }
        for (StationInfo stationInfo : showStationInfos) {
            showStationWithName(stationInfo, 1);
        }
        //重绘中心点，确保在最上层
        removeCenterMarker();
        showCenterMarker();
    }

    /**
     * Animates the camera to the given coordinates. screenCenterLatLng is updated first, so the
     * touch listener treats this position as the new baseline.
     */
    private void mapAnimateCenter(String lat, String lng, boolean isLoc) {
        screenCenterLatLng = new LatLng(Double.parseDouble(lat),
                Double.parseDouble(lng));
        MapStatusUpdate mapStatusUpdate = MapUtil.getMapStatusUpdate(lat, lng, isLoc);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * Same as mapAnimateCenter, but the camera jumps without animation.
     */
    private void mapCenter(String lat, String lng, boolean isLoc) {
        screenCenterLatLng = new LatLng(Double.parseDouble(lat),
                Double.parseDouble(lng));
        MapStatusUpdate mapStatusUpdate = MapUtil.getMapStatusUpdate(lat, lng, isLoc);
        mBaiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * Stops the wait counter and car polling. CLEAR_TIME is queued rather than applied at once, so
     * the start time resets when the handler processes it.
     */
    private void clearMessageAndCacheCarInfo() {
        if (mapHandler != null) {
            mapHandler.removeMessages(UPDATE_TIME);
            mapHandler.sendEmptyMessage(CLEAR_TIME);
            mapHandler.removeMessages(REFRESH_CAR_POSITION);
        }
        carPositionManager.clear();
    }

    /**
     * Aligns the waiting circle, hands its label to the handler and starts the 1 s counter loop.
     */
    private void showCircleAndWaitTime() {


        if (circleViewManager == null) {
            return;
        }
        circleViewManager.refreshLocation();

        mapHandler.setTvWait(circleViewManager.getTvWait());
        mapHandler.sendEmptyMessage(UPDATE_TIME);
    }

    private void closeCircleView() {
        if (circleViewManager != null) {
            circleViewManager.closeView();
        }
    }

    /**
     * Shows both stations and the order-detail route, and centers the camera once the route has
     * been computed.
     */
    public void showStationAndRoute() {
        startEndStationManager.showStartAndEnd();

        mapRouteManager.setShowState(MapRouteManager.RouteState.ORDER_DETAIL);
        mapRouteManager.showRoute(distance -> {
            startEndStationManager.closeStartAndEnd();

            mapCenterControlManager.mapCenter();
        });
    }

    public void walkAndEvaluateRoute() {
        mapRouteManager.walkAndEvaluateRoute();
    }

    public void getRoutePlanTime() {
        mapRouteManager.getRoutePlanTime();
    }

    /**
     * Selects the first station in the list as the start station when a start station is being
     * chosen, that station passes checkStartStationDistance, and it is not already the start. A
     * message is shown on the top view first. Otherwise only the camera is recentered.
     */
    public void resetLocation() {
        StationInfo startStationInfo = hailingMainViewModel.getStartStationInfo().getValue();
        ArrayList<StationInfo> stations = (ArrayList)hailingMainViewModel.getInitStationInfo().getValue();
        if ((TaxiHailingStatus.INIT.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())
                || TaxiHailingStatus.START_STATION.equals(hailingMainViewModel.getTaxiHailingStatus().getValue()))
                && stations != null && stations.size() != 0
                && MapUtil.checkStartStationDistance(stations.get(0))
                && (startStationInfo == null || !stations.get(0).getId().equals(startStationInfo.getId()))) {
            activity.topViewManager.show("Hi，已为你选择最佳上车站点~");
            hailingMainViewModel.getStartStationInfo().postValue(stations.get(0));
        } else {
            mapCenterControlManager.mapCenter();
        }
    }

    /**
     * Finds the station nearest to the coordinate under the center marker by a linear scan. For
     * example, with distances 350 m and 120 m, the second station wins with minDis 120. If it
     * passes the distance check and is already the start station within 200 m, the camera only
     * snaps to it; otherwise it becomes the start station. If it fails the check, the camera snaps
     * to it when it is within 200 m, and otherwise resetLocation decides.
     */
    public void resetMapCenter() {
        if (TaxiHailingStatus.INIT.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())
                || TaxiHailingStatus.START_STATION.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())) {
            LatLng latLng = mBaiduMap.getProjection()
                    .fromScreenLocation(screenCenterPoint);
            ArrayList<StationInfo> stations = (ArrayList<StationInfo>) hailingMainViewModel.getInitStationInfo().getValue();
            if (stations == null || stations.size() == 0) {
                return;
            }
            double minDis = Double.MAX_VALUE;
            StationInfo choseStationInfo = null;
            for (StationInfo stationInfo : stations) {
                double distance = DistanceUtil.getDistance(latLng, MapUtil.stationToLat(stationInfo));
                if (distance < minDis) {
                    choseStationInfo = stationInfo;
                    minDis = distance;
                }
            }
            if (choseStationInfo != null) {
                if (MapUtil.checkStartStationDistance(choseStationInfo)) {
                    StationInfo startStationInfo = hailingMainViewModel.getStartStationInfo().getValue();
                    if (startStationInfo != null && choseStationInfo.getId().equals(startStationInfo.getId())
                            && minDis < 200) {

                        mapAnimateCenter(choseStationInfo.getBdLat(), choseStationInfo.getBdLng(), false);
                    } else {
                        //1、起点站点已更新，没有定位到
                        hailingMainViewModel.getStartStationInfo().postValue(choseStationInfo);
                    }

                } else if (minDis < 200) {
                    //1、定位重置点的站点更新，已为你选择站点
                    mapAnimateCenter(choseStationInfo.getBdLat(), choseStationInfo.getBdLng(), false);
                } else {
                    resetLocation();
                }

            } else {
                resetLocation();
            }
        } else {
            resetLocation();
        }
    }

    /**
     * Only acts when a start station exists: it clears the map, redraws the station markers and
     * jumps to the start station.
     */
    public void resetStartOverlay(ArrayList<StationInfo> stationInfos) {
        StationInfo startStationInfo = hailingMainViewModel.getStartStationInfo().getValue();
        if (startStationInfo != null) {
            mBaiduMap.clear();
            initOverlay(stationInfos);
            mapCenter(startStationInfo.getBdLat(), startStationInfo.getBdLng(), true);
        }
    }

    /**
     * 显示地图中心位置图标
     */
    private void showCenterMarker() {
        // Needs a ready map status and projection. screenCenterPoint is computed from the map
        // target only on the first successful call, so later calls reuse the same pixel. The view
        // is removed before being added again, so it ends up on top in absolute layout mode.
        if (mBaiduMap.getMapStatus() == null || mBaiduMap.getProjection() == null) {
            return;
        }

        if (targetView == null) {
            targetView = new ImageView(activity);
            targetView.setImageBitmap(mapCenterbitmap.getBitmap());
        }
        if (screenCenterPoint == null) {
            LatLng screenCenterLatlng = mBaiduMap.getMapStatus().target;
            screenCenterPoint = mBaiduMap.getProjection().toScreenLocation(screenCenterLatlng);
        }
        MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder()
                .width(MapViewLayoutParams.WRAP_CONTENT)
                .height(MapViewLayoutParams.WRAP_CONTENT)
                .point(screenCenterPoint)
                .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                .build();

        if (targetView.getParent() != null) {
            mMapView.removeView(targetView);
        }
        mMapView.addView(targetView, mapViewLayoutParams);
    }

    /**
     * Removes the center marker view only if it is currently attached.
     */
    private void removeCenterMarker() {
        if (targetView != null) {

            if (targetView.getParent() != null) {
                mMapView.removeView(targetView);
            }
        }
    }

    /**
     * Runs init again, which builds another MapView inside fl_map and new sub-managers.
     */
    public void showInDetail() {
        init();
    }

    /**
     * Removes every overlay; nameInfoWindow and stationOverlays keep their entries.
     */
    public void reset() {
        mBaiduMap.clear();
    }

    /**
     * Picks the station nearest the current location as the start station and moves the flow to
     * START_STATION.
     */
    private void resetStartStation(ArrayList<StationInfo> initStationInfo) {
        StationInfo myStartStationInfo = MapUtil.getNearStation(initStationInfo, MapUtil
                .getLatLng(hailingMainViewModel.getLocationData().getValue()));
        hailingMainViewModel.getStartStationInfo().postValue(myStartStationInfo);
        hailingMainViewModel.getTaxiHailingStatus().postValue(TaxiHailingStatus.START_STATION);
    }

    /**
     * Restores an existing order into the view model. A passenger count that cannot be parsed
     * falls back to 1, and the booking time is sent to the handler to seed the wait counter.
     * Without a station list it stops there. Otherwise start and end stations are matched by id,
     * or by name when the order has no start id.
     */
    public void prepareData(OrderDetailResponse response) {
        TaxiOrderInfoResponse taxiOrderInfoResponse = new TaxiOrderInfoResponse();
        TaxiOrderInfoResponse.OrderData orderData = new TaxiOrderInfoResponse
                .OrderData();
        orderData.setOrderNo((response.getData().getOrderNo()));
        taxiOrderInfoResponse.setData(orderData);
        try {
            hailingMainViewModel.getPersonNum().postValue(Integer.parseInt(response.getData().getPassengerNum()));
        } catch (Exception e) {
            hailingMainViewModel.getPersonNum().postValue(1);
        }

        hailingMainViewModel.setOrderNum(response.getData().getOrderNo());
        //判断时间

        Message updateTimeMsg = new Message();
        updateTimeMsg.what = SET_TIME;
        Bundle bundle = new Bundle();
        bundle.putString(TIME, response.getData().getBookingTime());
        updateTimeMsg.setData(bundle);
        mapHandler.sendMessage(updateTimeMsg);

        ArrayList<StationInfo> initStationInfo = (ArrayList<StationInfo>)
                hailingMainViewModel.getInitStationInfo().getValue();
        if (initStationInfo == null) {
            return;
        }

        String startId = response.getData().getStartStationId();
        String endId = response.getData().getEndStationId();

        String bookingStartAddr = response.getData().getBookingStartAddr();
        String bookingEndAddr = response.getData().getBookingEndAddr();
        if (TextUtils.isEmpty(startId)) {
            for (StationInfo stationInfo : initStationInfo) {
                if (stationInfo.getName().equals(bookingStartAddr)) {
                    hailingMainViewModel.getStartStationInfo().postValue(stationInfo);
                    // The continue keeps a station matched as the start from also being tested as
                    // the end.
                    continue;
                }
                if (stationInfo.getName().equals(bookingEndAddr)) {
                    hailingMainViewModel.getEndStationInfo().postValue(stationInfo);
                }
            }
        } else {
            for (StationInfo stationInfo : initStationInfo) {
                if (stationInfo.getId().equals(startId)) {
                    hailingMainViewModel.getStartStationInfo().postValue(stationInfo);
                    continue;
                }
                if (stationInfo.getId().equals(endId)) {
                    hailingMainViewModel.getEndStationInfo().postValue(stationInfo);
                }
            }

        }


    }

    /**
     * Restores an order whose stations are not in the list. It builds start and end StationInfo
     * objects from the booking addresses and coordinates, with no id set. Uses setValue, so it
     * must be called on the main thread, and observers see the values at once.
     */
    public void prepareDataWithoutStationInfo(OrderDetailResponse response) {
        TaxiOrderInfoResponse taxiOrderInfoResponse = new TaxiOrderInfoResponse();
        TaxiOrderInfoResponse.OrderData orderData = new TaxiOrderInfoResponse
                .OrderData();
        orderData.setOrderNo((response.getData().getOrderNo()));
        taxiOrderInfoResponse.setData(orderData);

        try {
            hailingMainViewModel.getPersonNum().postValue(Integer.parseInt(response.getData().getPassengerNum()));
        } catch (Exception e) {
            hailingMainViewModel.getPersonNum().postValue(1);
        }


        StationInfo startStationInfo = new StationInfo();
        startStationInfo.setBdAddr((response.getData().getBookingStartAddr()));
        startStationInfo.setName((response.getData().getBookingStartAddr()));
        startStationInfo.setBdLat((response.getData().getBookingStartPointLat()));
        startStationInfo.setBdLng((response.getData().getBookingStartPointLng()));

        StationInfo endStationInfo = new StationInfo();
        endStationInfo.setBdAddr((response.getData().getBookingEndAddr()));
        endStationInfo.setName((response.getData().getBookingEndAddr()));
        endStationInfo.setBdLat((response.getData().getBookingEndPointLat()));
        endStationInfo.setBdLng((response.getData().getBookingEndPointLng()));

        hailingMainViewModel.getStartStationInfo().setValue(startStationInfo);
        hailingMainViewModel.getEndStationInfo().setValue(endStationInfo);

    }


    /**
     * Adds the center marker and touch listener, then replaces all station markers with the first
     * SHOW_STATION_LIMIT stations in list order.
     */
    private void initOverlay(ArrayList<StationInfo> stationInfos) {
        initCenterOverlay();

        clearStationOverlay();
        clearStationNamesInfo();
        int i = 0;
        for (StationInfo stationInfo : stationInfos) {
            if (i >= MainConstant.SHOW_STATION_LIMIT) {
                break;
            }
            i++;
            Overlay overlay = addStationInfo(stationInfo);
            if (overlay != null) {
                stationOverlays.add(overlay);
            }
        }
    }

    /**
     * Shows the center marker and installs the touch listener that handles pans while a start
     * station is being chosen.
     */
    private void initCenterOverlay() {
        //地图中心虚拟点
        showCenterMarker();

        mBaiduMap.setOnMapTouchListener(onMapTouchListener);
    }

    /**
     * Acts only in INIT or START_STATION. It draws the stations and decides on a start station,
     * reading the first station as the reference for checkStartStationDistance; the caller only
     * passes non-empty lists. A current start station is replaced by the nearest station only when
     * it appears in the list and fails the distance check. With no start station, the nearest is
     * chosen. If even the first station fails, the start is cleared and a hint is shown.
     */
    private void dealStationInfo(ArrayList<StationInfo> stationInfos) {
        if (TaxiHailingStatus.INIT.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())
                || TaxiHailingStatus.START_STATION.equals(hailingMainViewModel.getTaxiHailingStatus().getValue())) {
            //初始化地图：地图中心虚拟点、定位图标、地图站点可见
            initOverlay(stationInfos);

            //是否需要重新为你选点
            boolean isRefreshStartStation = MapUtil.checkStartStationDistance(stationInfos.get(0));
            if (isRefreshStartStation) {
                StationInfo myStartStationInfo = hailingMainViewModel.getStartStationInfo().getValue();
                if (myStartStationInfo != null) {


                    for (StationInfo stationInfo : stationInfos) {
                        if (stationInfo.getId().equals(myStartStationInfo.getId())) {
                            if (!MapUtil.checkStartStationDistance(stationInfo)) {
                                resetStartStation(stationInfos);
                            }
                            break;
                        }
                    }
                } else {
                    resetStartStation(stationInfos);
                }
            } else {
                //stationInfos中唯一一个距离最近的站点的状态
                activity.topViewManager.show("Hi，附近无可推荐站点，请输入起点站点~");
                hailingMainViewModel.getStartStationInfo().postValue(null);
                //起点站点为空时，显示地图中心位置
                mapCenterControlManager.mapCenter();
            }

        }
    }

    /**
     * Requests service areas once a non-empty city name arrives. After the map loads, it draws
     * every area list received and fits the camera to their bounds.
     */
    public void showDomain() {
        hailingMainViewModel.getCityName().observe(activity, cityName -> {
            if (!TextUtils.isEmpty(cityName)) {
                hailingMainViewModel.reqAvailableAreas();
            }
        });

        hailingMainViewModel.getMapStatus().observe(activity, mapStatus -> {
            if (mapStatus == null || !mapStatus) {
                return;
            }
            // This observer is registered again each time mapStatus becomes true, and each area
            // list adds its overlays without removing earlier ones.
            hailingMainViewModel.getAreaInfo().observe(activity, areaInfos -> {
                if (areaInfos == null) {
                    return;
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                ArrayList<OverlayOptions> overlayOptions = MapUtil.buildOverlay(areaInfos, builder);

                mBaiduMap.addOverlays(overlayOptions);

                MapStatus mapStatus1 = mBaiduMap.getMapStatus();
                if (mapStatus1 != null) {
                    // The fit area is the window size minus 100 px in each direction; for a 1080 x
                    // 1920 window the bounds are fitted into 980 x 1820.
                    int width = mapStatus1.winRound.right - mBaiduMap
                            .getMapStatus().winRound.left - 100;
                    int height = mapStatus1.winRound.bottom - mBaiduMap
                            .getMapStatus().winRound.top - 100;
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.
                            newLatLngBounds(builder.build(),
                                    width, height);
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                }
            });
        });


    }

}
