/*
 * Keeps a driving route from the car to a station drawn on the map, and on each call to
 * showDriveRoute decides whether to request a new route or reuse the one already drawn. The
 * decision reads the first and second recorded car positions and the route time held by
 * CarPositionManager, and the outcome goes into the shared state field. A fresh search goes
 * through RouteSearchManager with the distance-first option. Its result reaches RouteCallback,
 * which records a local segment between the two car positions, draws the planned line and sets
 * state to HAS_ROUTE. A static timestamp in RouteCallback makes a result from an older search skip
 * drawing once a newer one has drawn.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil.DrivingRouteOverlayView;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CarLocationInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteManager {

    /**
     * Distance in meters, checked only in the START branch: a car 15 m from the station gets no
     * search and its overlay is cleared, while one 25 m away triggers a search.
     */
    public static final int DRIVE_MIN_DIS = 20; //车辆距离目的地20米以内时，不再获取路线

    /**
     * NONE means no first position is recorded and START means only the first one is. NEW_ROUTE
     * marks a search issued for the newer position, and HAS_ROUTE means the drawn route is reused
     * or a result has arrived.
     */
    public enum DriveRouteState {
        NONE,
        START,
        NEW_ROUTE,
        HAS_ROUTE,
    }

    /**
     * Also written by RouteCallback.onShowEnd through setState, so a search result that arrives
     * later overwrites whatever showDriveRoute last stored.
     */
    public DriveRouteState state = DriveRouteState.NONE;

    public HailingMainViewModel hailingMainViewModel;
    public CarPositionManager carPositionManager;
    public DrivingRouteOverlayView drivingRouteOverlay;

    /**
     * Shared by every search this manager starts; from and to are reassigned on this same object
     * before each drivingSearch.
     */
    public final DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption(); // 路线搜索配置类
    {
        drivingRoutePlanOption.drivingPolicy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST); //距离优先
    }

    public DriveRouteManager(HailingMainViewModel hailingMainViewModel, CarPositionManager carPositionManager, DrivingRouteOverlayView drivingRouteOverlay) {
        this.hailingMainViewModel = hailingMainViewModel;
        this.carPositionManager = carPositionManager;
        this.drivingRouteOverlay = drivingRouteOverlay;
    }

    public void removeFromMap() {
        drivingRouteOverlay.removeFromMap();
        carPositionManager.clear();
    }


    public void setState(DriveRouteState state) {
        this.state = state;
    }

    /**
     * Classifies the situation from CarPositionManager's data, then acts on it. START plans from
     * the live car location in the view model. NEW_ROUTE and HAS_ROUTE move the first point of the
     * drawn line to the car's current position. The callback receives the planned line, or null
     * when the car is already within DRIVE_MIN_DIS.
     */
    public void showDriveRoute(MapRouteManager.ShowRouteCallback callback, StationInfo stationInfo) {
        CarLocationInfoResponse.Data carLocation = hailingMainViewModel.getCarLocation().getValue();
        // 对车辆位置及规划路线进行处理
        if (carPositionManager.getFirstData() == null) {
            state = DriveRouteState.NONE;
        } else if (carPositionManager.getSecondData() == null) {
            state = DriveRouteState.START;
        } else {
            // A route time older than the second position's time means the drawn route predates
            // the latest position, so a new plan is needed; otherwise the drawn route still
            // stands.
            if (carPositionManager.getRouteTime() < carPositionManager.getSecondTime()) {
                // Blocks a second search while an earlier one is still marked NEW_ROUTE; state
                // only returns to HAS_ROUTE when that search's onShowEnd runs.
                if (DriveRouteState.NEW_ROUTE != state) {
                    final PlanNode from = PlanNode.withLocation(MapUtil.carPositionToLat(carPositionManager.getSecondData())); //起始点
                    final PlanNode to = PlanNode.withLocation(MapUtil.stationToLat(stationInfo)); // 目的地
                    // Each search gets its own RouteCallback, stamped with its creation time, so
                    // results of searches older than one already drawn can be dropped.
                    RouteCallback callback1 = new RouteCallback(drivingRouteOverlay, carPositionManager);
                    RoutePlanSearch search = RoutePlanSearch.newInstance();
                    OnGetRoutePlanResultListener routePlanResultListener
                            = RouteSearchManager.getRoutePath(RouteSearchManager.RouteType.Driving, search, null, null, drivingRouteLine -> {
                        callback1.setLine1(drivingRouteLine);
                        //发送绘制路径回调
                        callback.onShowDrivingEnd(drivingRouteLine);

                        //构造本地路径
                        DrivingRouteLine localLine = new DrivingRouteLine();
                        // The local line spans the first to the second recorded car position, and
                        // its distance is truncated to whole meters (12.8 m becomes 12); onShowEnd
                        // hands it to CarPositionManager.
                        localLine.setDuration(MainConstant.CAR_REFRESH_TIME);
                        localLine.setDistance((int) DistanceUtil.getDistance(MapUtil.carPositionToLat(carPositionManager.getFirstData()), MapUtil.carPositionToLat(carPositionManager.getSecondData())));
                        List<RouteNode> wayPoints = new ArrayList<>();
                        RouteNode routeNode1 = new RouteNode();
                        routeNode1.setLocation(MapUtil.carPositionToLat(carPositionManager.getFirstData()));
                        wayPoints.add(routeNode1);
                        RouteNode routeNode2 = new RouteNode();
                        routeNode2.setLocation(MapUtil.carPositionToLat(carPositionManager.getSecondData()));
                        wayPoints.add(routeNode2);
                        localLine.setWayPoints(wayPoints);
                        callback1.setLine2(localLine);
                        // 本地路径与新的起始点
                        callback1.setStart(MapUtil.carPositionToLat(carPositionManager.getFirstData()));
                        callback1.onShowEnd(this);
                    });
                    search.setOnGetRoutePlanResultListener(routePlanResultListener);
                    search.drivingSearch(drivingRoutePlanOption.from(from).to(to));
                }
                // Set even when no search was started, so calls made before the result arrives
                // keep seeing NEW_ROUTE and do not search again.
                state = DriveRouteState.NEW_ROUTE;
            } else {
                state = DriveRouteState.HAS_ROUTE;
            }
        }

        if (DriveRouteState.START == state) {
            // Taken from the view model rather than CarPositionManager; the coordinates are
            // strings, so a non-numeric value throws NumberFormatException.
            final LatLng carPosition = new LatLng(Double.parseDouble(carLocation.getBdLat()), Double.parseDouble(carLocation.getBdLng()));
            final PlanNode from = PlanNode.withLocation(carPosition); //起始点
            final PlanNode to = PlanNode.withLocation(MapUtil.stationToLat(stationInfo)); // 目的地

            if (DistanceUtil.getDistance(carPosition, MapUtil.stationToLat(stationInfo)) < DRIVE_MIN_DIS) {
                callback.onShowDrivingEnd(null);
                drivingRouteOverlay.removeFromMap();
            } else {
                RoutePlanSearch search = RoutePlanSearch.newInstance();
                OnGetRoutePlanResultListener routePlanResultListener
                        = RouteSearchManager.getRoutePath(RouteSearchManager.RouteType.Driving, search, drivingRouteOverlay, null, callback);
                search.setOnGetRoutePlanResultListener(routePlanResultListener);
                search.drivingSearch(drivingRoutePlanOption.from(from).to(to));
            }

        } else if (DriveRouteState.NEW_ROUTE == state
                || DriveRouteState.HAS_ROUTE == state) {
            // 对规划出的路线进行修改，将起始点改到车辆当前位置
            final LatLng carPosition = MapUtil.carPositionToLat(carPositionManager.getPosition()); //车辆位置
            final LatLng carNewPosition = MapUtil.carPositionToLat(carPositionManager.getSecondData());
            // Both positions must convert to non-null values, and a drawn line with fewer than two
            // points is left alone.
            if (null != carPosition && carNewPosition != null) {
                List<LatLng> latLngs = drivingRouteOverlay.getLatLngs();
                if (latLngs.size() >= 2) {
                    latLngs.set(0, carPosition); //修改第一个LatLng点
                }
            }
        }
    }

    /**
     * Collects the planned line, the local segment and a start point, then draws in onShowEnd; the
     * setters must run first because onShowEnd reads line1 and line2.
     */
    public static class RouteCallback {
        /**
         * Static, so it is shared by every instance: it holds the creation time of the newest
         * callback that has drawn.
         */
        public static long time;
        public long cTime;
        public DrivingRouteOverlayView drivingRouteOverlay;
        public CarPositionManager carPositionManager;
        public DrivingRouteLine line1; // 规划路线
        public DrivingRouteLine line2; // 本地路径
        public LatLng start;

        public RouteCallback(DrivingRouteOverlayView drivingRouteOverlay, CarPositionManager carPositionManager) {
            this.drivingRouteOverlay = drivingRouteOverlay;
            this.carPositionManager = carPositionManager;
            cTime = System.currentTimeMillis();
        }

        /**
         * State becomes HAS_ROUTE before the age check, so even a dropped result lets the next
         * search go ahead. A callback created at 1000 ms when time is 1500 returns without
         * drawing; one created at 2000 sets time to 2000 and draws.
         */
        public void onShowEnd(DriveRouteManager driveRouteManager) {
            driveRouteManager.setState(DriveRouteState.HAS_ROUTE);
            if (cTime < time) {
                return;
            }
            time = cTime;
            // The start point is prepended to the first step's waypoints only when
            // CarPositionManager accepts the local line; otherwise line1 is drawn exactly as it
            // was returned.
            if (carPositionManager.saveDrivingRouteInfo(System.currentTimeMillis(), line2)) {
                //标记新起始点
                if (null != start) {
                    line1.getAllStep().get(0).getWayPoints().add(0, start);
                }
            }
            drivingRouteOverlay.setData(line1);
            drivingRouteOverlay.addToMap();
        }

        public void setLine1(DrivingRouteLine line1) {
            this.line1 = line1;
        }

        public void setLine2(DrivingRouteLine line2) {
            this.line2 = line2;
        }

        public void setStart(LatLng start) {
            this.start = start;
        }
    }
}
