// Stand-in for the map SDK's RoutePlanSearch (a route server): answers on the main thread with one
// line of one straight step from start to end, its distance in metres and its duration in seconds
// at a fixed speed.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {

    /** Metres per second. */
    static final double DRIVING_SPEED = 10;
    static final double WALKING_SPEED = 1.2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        LatLng from = option.from.location;
        LatLng to = option.to.location;
        if (from == null || to == null) {
            post(() -> listener.onGetDrivingRouteResult(new DrivingRouteResult(null)));
            return true;
        }
        // The SDK asks its route service; here the one line is the straight distance, e.g. 5000 m
        // gives duration 500 s at 10 m/s.
        double distance = DistanceUtil.getDistance(from, to);
        DrivingRouteLine line = new DrivingRouteLine();
        line.setDistance((int) Math.round(distance));
        line.setDuration((int) Math.round(distance / DRIVING_SPEED));
        line.setWayPoints(Arrays.asList(node(from), node(to)));
        line.getAllStep().add(new DrivingRouteLine.DrivingStep(new ArrayList<>(Arrays.asList(from, to))));
        final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(line));
        post(() -> listener.onGetDrivingRouteResult(result));
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        LatLng from = option.from.location;
        LatLng to = option.to.location;
        if (from == null || to == null) {
            post(() -> listener.onGetWalkingRouteResult(new WalkingRouteResult(null)));
            return true;
        }
        // Walking lines get only a duration, e.g. 600 m at 1.2 m/s gives 500 s.
        WalkingRouteLine line = new WalkingRouteLine(
                (int) Math.round(DistanceUtil.getDistance(from, to) / WALKING_SPEED));
        line.getAllStep().add(new WalkingRouteLine.WalkingStep(new ArrayList<>(Arrays.asList(from, to))));
        final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(line));
        post(() -> listener.onGetWalkingRouteResult(result));
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /** Answers on the main thread, unless destroyed before. */
    private void post(Runnable answer) {
        handler.post(() -> {
            if (listener != null) {
                answer.run();
            }
        });
    }

    private static RouteNode node(LatLng location) {
        RouteNode node = new RouteNode();
        node.setLocation(location);
        return node;
    }
}
