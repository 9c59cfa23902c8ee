/*
 * Plans and draws the routes on the hailing map: the start-to-end trip, the car's drive to the
 * pickup station or to the destination, and the user's walk to the pickup station. showRoute
 * branches on routeState, which callers set first through setShowState, and reads stations, car
 * and user locations from the view model. Searches go through RoutePlanSearch with
 * RouteSearchManager listeners that draw onto the two overlays. Drawn driving results come back
 * through callbackAll, which stores driveRouteLine and fires a one-shot callback.
 * walkAndEvaluateRoute and onChanged only compute times into view model fields, and onChanged runs
 * only after getRoutePlanTime has registered this object.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import androidx.lifecycle.Observer;

import android.text.TextUtils;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.TaxiHailingStatus;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil.DrivingRouteOverlayView;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil.WalkingRouteOverlayView2;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CarLocationInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 地图路径相关的管理类，不建议将地图相关代码写入Activity
 * 此类管理步行路线、驾车路线的绘制和搜索规划
 */

public class MapRouteManager implements Observer<CarLocationInfoResponse.Data> {

    /**
     * Distance, in the metres returned by DistanceUtil.getDistance, below which the car or the
     * user counts as already at the pickup station, so that route is removed instead of planned.
     */
    public static final int WALK_MIN_DIS = 20;
    /**
     * Starting at NONE, a showRoute call made before any setShowState falls through to the last
     * branch and clears both overlays.
     */
    public RouteState routeState = RouteState.NONE;
    /**
     * Shared by the PLAN and ORDER_DETAIL searches, with from and to reassigned each time; the
     * ECAR_DIS_FIRST policy set in the constructor applies only to this instance, not to the fresh
     * options built in walkAndEvaluateRoute and onChanged.
     */
    public final DrivingRoutePlanOption drivingRoutePlanOption;
    public final WalkingRoutePlanOption walkingRoutePlanOption;

    /**
     * Last driving route delivered through callbackAll; cleared when showRoute reaches its closing
     * branch, and read by MapCenterControlManager to frame the map.
     */
    public DrivingRouteLine driveRouteLine;

    public BaiduMap baiduMap;
    public HailingMainViewModel hailingMainViewModel;
    public WalkingRouteOverlayView2 walkingRouteOverlay;//自定义的步行绘制
    public DrivingRouteOverlayView drivingRouteOverlay;//自定义的驾车绘制
    public BaseActivity act;

    public DriveRouteManager driveRouteManager;

    /**
     * Pending caller callback; showRoute sets it and onShowDrivingEnd clears it after one
     * delivery.
     */
    public ShowRouteCallback innerCallback;

    public MapRouteManager(BaseActivity act, BaiduMap baiduMap, MapView mapView, HailingMainViewModel hailingMainViewModel, CarPositionManager carPositionManager) {
        this.baiduMap = baiduMap;
        this.hailingMainViewModel = hailingMainViewModel;
        this.act = act;
        walkingRouteOverlay = new WalkingRouteOverlayView2(mapView, this.baiduMap, this.hailingMainViewModel);
        drivingRouteOverlay = new DrivingRouteOverlayView(mapView, this.baiduMap, this.hailingMainViewModel);
        drivingRoutePlanOption = new DrivingRoutePlanOption();
        walkingRoutePlanOption = new WalkingRoutePlanOption();
        drivingRoutePlanOption.mPolicy = DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST;
        // DriveRouteManager draws on the same driving overlay, so its draws and removals change
        // what this class shows.
        driveRouteManager = new DriveRouteManager(this.hailingMainViewModel, carPositionManager, drivingRouteOverlay);
    }

    /**
     * Time of the last check in onChanged that passed; starting at 0 lets the first check pass.
     */
    public long searchDriveTime = 0;

    /**
     * 判断是否在请求的时间间距内
     *
     * @return 超过间隔时返回true并记录本次时间
     */
    private boolean intervalCheck() {
        // The window runs from the last accepted check. With an interval of 5000 ms, a check 3000
        // ms after an accepted one returns false and leaves the timestamp alone, and one at 5001
        // ms passes and resets it.
        if (System.currentTimeMillis() - searchDriveTime > MainConstant.DRIVE_TIME_SEARCH_INTERVAL) {
            searchDriveTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Passed to every route search and to DriveRouteManager, so each drawn driving result arrives
     * through onShowDrivingEnd.
     */
    public ShowRouteCallback callbackAll = line -> onShowDrivingEnd(line);

    /**
     * Because innerCallback is nulled after one call, a callback given to showRoute fires at most
     * once, for the first result delivered after it was set.
     */
    private void onShowDrivingEnd(DrivingRouteLine drivingRouteLine) {
        this.driveRouteLine = drivingRouteLine;
        if (null != innerCallback) {
            innerCallback.onShowDrivingEnd(driveRouteLine);
            innerCallback = null;
        }
    }

    /**
     * Removes both overlays directly; driveRouteLine and routeState are left unchanged.
     */
    public void closeRoute() {
        drivingRouteOverlay.removeFromMap();
        walkingRouteOverlay.removeFromMap();

    }

    /**
     * Registers onChanged for car location updates, tied to the activity's lifecycle.
     */
    public void getRoutePlanTime() {
        hailingMainViewModel.getCarLocation().observe(act, this);
    }


    public enum RouteState {
        NONE,
        PLAN, //规划路径
        GET_WALK, //前往上车点，规划步行到上车点，车辆到上车点规划驾车
        CAR_ARRIVE, //车到达上车点
        DRIVE,//车辆到终点规划驾车
        ORDER_DETAIL
    }


    /**
     * Only stores the state; nothing is redrawn until showRoute runs.
     */
    public void setShowState(RouteState routeState) {
        this.routeState = routeState;
    }

    /**
     * 显示主页路径，包括车、上下车点
     */
    public void showRoute(ShowRouteCallback callback) {
        //规划路线、车到达上车点、前往上车点、打车
        if (callback != null) {
            // A null argument keeps any callback still pending from an earlier call.
            innerCallback = callback;
        }

        CarLocationInfoResponse.Data carLocation = hailingMainViewModel.getCarLocation().getValue();


        PlanNode startNode;
        PlanNode endNode;
        // Clears the walking and car drawings, plans a fresh start-to-end driving route, and
        // returns before any later branch runs.
        if (RouteState.PLAN.equals(routeState) || RouteState.ORDER_DETAIL.equals(routeState)) {//根据起点终点规划路径(或同时规划其他路径调用前)
            walkingRouteOverlay.removeFromMap();
            driveRouteManager.removeFromMap();
            StationInfo startStationInfo = hailingMainViewModel.getStartStationInfo().getValue();
            StationInfo endStationInfo = hailingMainViewModel.getEndStationInfo().getValue();
            if (startStationInfo == null || endStationInfo == null) return;
            LatLng start = MapUtil.stationToLat(startStationInfo);
            LatLng end = MapUtil.stationToLat(endStationInfo);
            startNode = PlanNode.withLocation(start);
            endNode = PlanNode.withLocation(end);
            drivingRouteOverlay.setStartAndEndStation(start, end);
            // Only ORDER_DETAIL changes the colour type; PLAN keeps whatever colour type was set
            // before.
            if (RouteState.ORDER_DETAIL.equals(routeState))
                drivingRouteOverlay.setColorType(-7170652);
            // A new search object is made for each request and handed to the listener together
            // with the overlays it draws on.
            RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
            mSearch.setOnGetRoutePlanResultListener(
                    RouteSearchManager.getRoutePath(RouteSearchManager.RouteType.Driving, mSearch, drivingRouteOverlay, walkingRouteOverlay, callbackAll)
            );
            mSearch.drivingSearch(drivingRoutePlanOption.from(startNode).to(endNode));
            return;

        } else if (!drivingRouteOverlay.hasStartAndEnd()) { //记录起点终点
            StationInfo startStationInfo = hailingMainViewModel.getStartStationInfo().getValue();
            StationInfo endStationInfo = hailingMainViewModel.getEndStationInfo().getValue();
            if (startStationInfo == null || endStationInfo == null) return;
            drivingRouteOverlay.setStartAndEndStation(MapUtil.stationToLat(startStationInfo), MapUtil.stationToLat(endStationInfo));
        }


        if (RouteState.GET_WALK.equals(routeState) || RouteState.CAR_ARRIVE.equals(routeState)) {//去上车点 && 车到达上车点
            StationInfo startStationInfo = hailingMainViewModel.getStartStationInfo().getValue();
            // Coordinates arrive as strings, so empty ones stop the method before they are parsed.
            if (startStationInfo == null || carLocation == null
                    || TextUtils.isEmpty(carLocation.getBdLat()) || TextUtils.isEmpty(carLocation.getBdLng()))
                return;

            LatLng carLatLng = new LatLng(Double.parseDouble(carLocation.getBdLat()),
                    Double.parseDouble(carLocation.getBdLng()));

            // For example, a car 15 m from the station (15 < 20) has its route removed; in
            // CAR_ARRIVE the route is removed whatever the distance.
            if (DistanceUtil.getDistance(carLatLng, MapUtil.stationToLat(startStationInfo)) < WALK_MIN_DIS || RouteState.CAR_ARRIVE.equals(routeState)) {//车已在上车点附近，或者车到达上车点
                driveRouteManager.removeFromMap();
            } else { //规划车辆到上车点
                driveRouteManager.showDriveRoute(callbackAll, startStationInfo);
            }

            // The walking part runs for both GET_WALK and CAR_ARRIVE, after the car part, and
            // needs the user's location.
            StationInfo startStationInfo2 = hailingMainViewModel.getStartStationInfo().getValue();
            MyLocationData locationData = hailingMainViewModel.getLocationData().getValue();
            if (startStationInfo2 == null || locationData == null) return;

            LatLng location = new LatLng(locationData.latitude, locationData.longitude);
            LatLng start = MapUtil.stationToLat(startStationInfo2);

            // For example, a user 25 m from the station gets a walking search from the current
            // position to the station.
            if (DistanceUtil.getDistance(location, start) < WALK_MIN_DIS) { // 已在上车点附近，取消步行路线
                walkingRouteOverlay.removeFromMap();
            } else {
                PlanNode startNode2 = PlanNode.withLocation(location);
                PlanNode endNode2 = PlanNode.withLocation(start);

                RoutePlanSearch mSearch2 = RoutePlanSearch.newInstance();
                mSearch2.setOnGetRoutePlanResultListener(
                        RouteSearchManager.getRoutePath(RouteSearchManager.RouteType.Walk, mSearch2, drivingRouteOverlay, walkingRouteOverlay, callbackAll)

                );
                mSearch2.walkingSearch(walkingRoutePlanOption.from(startNode2).to(endNode2));

            }


        } else if (RouteState.DRIVE.equals(routeState)) {//车辆到终点规划驾车
            // In DRIVE the walking route is dropped first; the car location is only checked for
            // null here, and DriveRouteManager draws the car's route to the end station.
            walkingRouteOverlay.removeFromMap();

            StationInfo endStationInfo = hailingMainViewModel.getEndStationInfo().getValue();
            if (endStationInfo == null || carLocation == null) return;


            driveRouteManager.showDriveRoute(callbackAll, endStationInfo);


        } else {//关闭
            // Reached only for NONE: forgets the stored route and clears both overlays.
            driveRouteLine = null;
            drivingRouteOverlay.removeFromMap();
            walkingRouteOverlay.removeFromMap();
        }

    }


    /**
     * 估价
     */
    public void walkAndEvaluateRoute() {
        //驾车路线
        StationInfo startStationInfo = hailingMainViewModel.getStartStationInfo().getValue();
        StationInfo endStationInfo = hailingMainViewModel.getEndStationInfo().getValue();
        MyLocationData locationData = hailingMainViewModel.getLocationData().getValue();

        // All three values are needed; if any is missing, neither the trip-time nor the walk-time
        // search runs.
        if (endStationInfo == null || startStationInfo == null || locationData == null)
            return;

        PlanNode startNode = PlanNode.withLocation(MapUtil.stationToLat(startStationInfo));
        PlanNode endNode = PlanNode.withLocation(MapUtil.stationToLat(endStationInfo));

        // Nothing is drawn here: getRouteTime writes the trip's driving time into the view model's
        // evaluate-time field.
        RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(
                RouteSearchManager.getRouteTime(RouteSearchManager.RouteType.Driving, hailingMainViewModel.getEvaluateTime(), mSearch)

        );
        mSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));


        //当前位置步行到上车点
        PlanNode startNode2 = PlanNode.withLocation(new LatLng(locationData.latitude, locationData.longitude));
        PlanNode endNode2 = PlanNode.withLocation(MapUtil.stationToLat(startStationInfo));

        // A second search writes the walk time from the user's position to the start station into
        // the walk-to-start field.
        RoutePlanSearch mSearch2 = RoutePlanSearch.newInstance();
        mSearch2.setOnGetRoutePlanResultListener(
                RouteSearchManager.getRouteTime(RouteSearchManager.RouteType.Walk, hailingMainViewModel.getWalkToStartTime(), mSearch2)

        );
        mSearch2.walkingSearch(new WalkingRoutePlanOption().from(startNode2).to(endNode2));

    }

    /**
     * Acts only in WAIT_CAR, and at most once per interval, writing the car's driving time to the
     * start station into toStartTime. The interval check runs before the data checks, so an update
     * with invalid coordinates still uses up the window.
     */
    @Override
    public void onChanged(CarLocationInfoResponse.Data data) {
        if (TaxiHailingStatus.WAIT_CAR == hailingMainViewModel.getTaxiHailingStatus().getValue()) {
            //等待中的时候才需要,经过防抖处理
            if (intervalCheck()) {
                StationInfo startStationInfo = hailingMainViewModel.getStartStationInfo().getValue();
                if (startStationInfo == null || data == null || !MapUtil.checkLatLng(data.getBdLat(), data.getBdLng()))
                    return;

                PlanNode startNode2 = PlanNode.withLocation(new LatLng(Double.parseDouble(data.getBdLat()), Double.parseDouble(data.getBdLng())));
                PlanNode endNode2 = PlanNode.withLocation(MapUtil.stationToLat(startStationInfo));
                RoutePlanSearch mSearch2 = RoutePlanSearch.newInstance();
                mSearch2.setOnGetRoutePlanResultListener(RouteSearchManager.getRouteTime(RouteSearchManager.RouteType.Driving, hailingMainViewModel.getToStartTime(), mSearch2)
                );
                mSearch2.drivingSearch(new DrivingRoutePlanOption().from(startNode2).to(endNode2));

            }
        }
    }

    //--------------------------回调
    public interface ShowRouteCallback {
        /**
         * Receives the driving route once it has been drawn.
         */
        void onShowDrivingEnd(DrivingRouteLine drivingRouteLine);
    }
}
