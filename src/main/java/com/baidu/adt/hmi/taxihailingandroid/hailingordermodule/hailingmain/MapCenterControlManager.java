/*
 * Moves and zooms the Baidu map so that the points that matter for the current hailing status fit
 * on screen. mapCenter reads the status from the view model and rebuilds the shared mapElement
 * list, which says which kinds of point to frame. doMapCenterAnim then gathers the matching
 * coordinates into one bounds and animates the map to it. Station, car and user positions come
 * from the view model, while the driving route is read from MapRouteManager.driveRouteLine, so it
 * is whatever route that manager stored last.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.TaxiHailingStatus;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CarLocationInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;

public class MapCenterControlManager {
    public HailingMainActivity activity;
    public HailingMainViewModel hailingMainViewModel;
    public BaiduMap baiduMap;
    public MapRouteManager mapRouteManager;


    /**
     * Rewritten on every mapCenter call; doMapCenterAnim includes a source only when its kind is
     * in this list.
     */
    public ArrayList<MapElement> mapElement = new ArrayList<>();//结合mapRouteManager 业务显示地图点

    public MapCenterControlManager(HailingMainActivity activity, HailingMainViewModel hailingMainViewModel, BaiduMap baiduMap, MapRouteManager mapRouteManager) {
        this.activity = activity;
        this.hailingMainViewModel = hailingMainViewModel;
        this.baiduMap = baiduMap;
        this.mapRouteManager = mapRouteManager;
    }


    /**
     * Each source counts only when it is non-null and its kind is listed; for example, in WAIT_CAR
     * with no car location yet, the bounds cover just the start station, the stored car route and
     * the user.
     */
    private void doMapCenterAnim() {
        if (baiduMap == null) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        StationInfo startStation = hailingMainViewModel.getStartStationInfo().getValue();//起点
        StationInfo endStation = hailingMainViewModel.getEndStationInfo().getValue();//终点
        CarLocationInfoResponse.Data carPosition = hailingMainViewModel.getCarLocation().getValue();//车位置
        DrivingRouteLine drivingRouteLine = mapRouteManager.driveRouteLine;//车行驶路线
        MyLocationData myLocationData = hailingMainViewModel.getLocationData().getValue();//人位置

        if (startStation != null && mapElement.contains(MapElement.START)) {
            builder.include(MapUtil.stationToLat(startStation));
        }
        if (endStation != null && mapElement.contains(MapElement.END)) {
            builder.include(MapUtil.stationToLat(endStation));
        }
        if (carPosition != null && mapElement.contains(MapElement.CAR)) {
            builder.include(MapUtil.carPositionToLat(carPosition));

        }
        if (myLocationData != null && mapElement.contains(MapElement.PEOPLE)) {
            builder.include(new LatLng(myLocationData.latitude, myLocationData.longitude));
        }

        // The way points of every step are included so the whole route line, and not only its
        // ends, lies inside the framed area.
        if (drivingRouteLine != null && drivingRouteLine.getAllStep() != null && mapElement.contains(MapElement.CAR_ROUTE)) {
            for (int i = 0; i < drivingRouteLine.getAllStep().size(); i++) {
                builder.include(drivingRouteLine.getAllStep().get(i).getWayPoints());
            }
        }
        // The camera moves only when MapUtil.checkLatLng accepts the northeast corner of the built
        // bounds; otherwise the map stays where it is.
        if (MapUtil.checkLatLng(builder.build().northeast)) {
            baiduMap.animateMapStatus(MapUtil.getMapCenter(builder.build()));
        }
    }

    public void mapCenter() {
        TaxiHailingStatus taxiHailingStatus = hailingMainViewModel.getTaxiHailingStatus().getValue();
        // With no status the list keeps its previous contents and the map is not moved.
        if (taxiHailingStatus == null) {
            return;
        }
        // Clearing first keeps kinds chosen for an earlier status from being framed again.
        mapElement.clear();
        switch (taxiHailingStatus) {
            case INIT:
                mapElement.add(MapElement.PEOPLE);
                break;
            case START_STATION:
            case WAIT_TAKE_ORDER:
            case WAIT_OVER_TIME:
                mapElement.add(MapElement.START);
                break;
            case END_STATION:
            case DETAIL:
            case ENDING:
            case FINISH:
                mapElement.add(MapElement.START);
                mapElement.add(MapElement.END);
                mapElement.add(MapElement.CAR_ROUTE);

                break;
            case ARRIVE_START:
                mapElement.add(MapElement.START);
                mapElement.add(MapElement.PEOPLE);
                break;
            case WAIT_CAR:
                mapElement.add(MapElement.START);
                mapElement.add(MapElement.CAR_ROUTE);
                mapElement.add(MapElement.CAR);
                mapElement.add(MapElement.PEOPLE);
                break;
            case DRIVING:
                mapElement.add(MapElement.END);
                mapElement.add(MapElement.CAR_ROUTE);
                mapElement.add(MapElement.CAR);
                break;

            // A status not listed above leaves the list empty, so no point is added to the bounds.
            default:
                break;
        }

        doMapCenterAnim();
    }

    /**
     * Kinds of map content that a hailing status can ask to have framed.
     */
    public enum MapElement {
        START,
        END,
        PEOPLE,
        CAR,
        CAR_ROUTE,
        WALK_ROUTE,
    }
}
