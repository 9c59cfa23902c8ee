/*
 * Builds one-shot route search listeners that react to either walking or driving results, chosen
 * by a RouteType given when the listener is built. getRoutePath draws the chosen route line on an
 * overlay and passes driving lines to a callback, while getRouteTime only posts the route's
 * duration into a LiveData. Both take the first walking line but the shortest driving line, and
 * ignore transit, mass transit, indoor and biking results. After a usable result they destroy the
 * RoutePlanSearch they were given, so each search object serves a single request.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import androidx.lifecycle.MutableLiveData;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil.DrivingRouteOverlayView;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil.WalkingRouteOverlayView2;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.List;

public class RouteSearchManager {


    /**
     * Returns a listener that draws the result of the search it is attached to; the overlays and
     * callback may be null, but search must not be, since it is destroyed once a route is handled.
     */
    public static OnGetRoutePlanResultListener getRoutePath(RouteType type , final RoutePlanSearch search , final DrivingRouteOverlayView drivingRouteOverlay  , final WalkingRouteOverlayView2 walkingRouteOverlay , final MapRouteManager.ShowRouteCallback callback) {
        return new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                // A listener built for one RouteType ignores results of the other kind, so a
                // walking result never reaches the driving overlay.
                if(RouteType.Walk == type){
                    List<WalkingRouteLine> walkingRouteLines = walkingRouteResult.getRouteLines();
                    // Nothing happens, and the search is kept alive, when the overlay is absent or
                    // the result holds no lines; otherwise the first line is drawn.
                    if(walkingRouteOverlay != null && walkingRouteLines != null && walkingRouteLines.size() != 0) {
                        walkingRouteOverlay.setData(walkingRouteLines.get(0));
                        walkingRouteOverlay.addToMap();
                        // Releases the search only after its line is on the map; the search cannot
                        // be reused after this.
                        search.destroy();
                    }
                }
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                if(RouteType.Driving == type){
                    List<DrivingRouteLine> routeLines = drivingRouteResult.getRouteLines();
                    // An empty or null line list leaves overlay, callback and search untouched.
                    if (routeLines != null && routeLines.size() != 0) {
                        // pick the shortest route
                        int distance = Integer.MAX_VALUE;
                        DrivingRouteLine drivingRouteLine = routeLines.get(0);
                        // Strict comparison keeps the earliest of equally short lines: distances
                        // 5200, 4800, 4800 select the second line, with distance ending at 4800.
                        for(DrivingRouteLine line : routeLines){
                            if(distance > line.getDistance()){
                                distance = line.getDistance();
                                drivingRouteLine = line;
                            }
                        }

                        if(drivingRouteOverlay != null) {
                            drivingRouteOverlay.setData(drivingRouteLine);
                            drivingRouteOverlay.addToMap();
                        }

                        // The callback gets the same shortest line that was drawn, after it is
                        // already on the map.
                        if(callback != null){
                            callback.onShowDrivingEnd(drivingRouteLine);
                        }

                        // Destroyed even when no overlay or callback was supplied, as long as at
                        // least one line came back.
                        search.destroy();
                    }
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        };
    }

    /**
     * Returns a listener that reports only the duration of the matching route into data, without
     * drawing anything, then destroys search.
     */
    public static OnGetRoutePlanResultListener getRouteTime(RouteType type , final MutableLiveData<Integer> data , final RoutePlanSearch search) {
        return new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                if(RouteType.Walk == type){
                    List<WalkingRouteLine> walkingRouteLines = walkingRouteResult.getRouteLines();
                    if(walkingRouteLines != null && walkingRouteLines.size() != 0) {
                        int duration = walkingRouteLines.get(0).getDuration();
                        // postValue hands the value to LiveData observers on the main thread, so
                        // this works even if the callback runs on another thread.
                        data.postValue(duration);
                        search.destroy();
                    }
                }
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                if(RouteType.Driving == type){
                    List<DrivingRouteLine> routeLines = drivingRouteResult.getRouteLines();
                    if (routeLines != null && routeLines.size() != 0) {
                        // pick the shortest route
                        int distance = Integer.MAX_VALUE;
                        // Same shortest-distance choice as in getRoutePath, so the reported
                        // duration belongs to the shortest line, not necessarily the fastest.
                        DrivingRouteLine drivingRouteLine = routeLines.get(0);
                        for(DrivingRouteLine line : routeLines){
                            if(distance > line.getDistance()){
                                distance = line.getDistance();
                                drivingRouteLine = line;
                            }
                        }
                        int duration = drivingRouteLine.getDuration();
                        data.postValue(duration);

                        search.destroy();
                    }
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        };
    }

    /**
     * Selects which result callback a listener acts on; only walking and driving are supported.
     */
    public enum RouteType {
        Walk , Driving
    }
}
