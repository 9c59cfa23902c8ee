// Stand-in for the map SDK's DrivingRouteLine: a driving route (metres, seconds, nodes, steps).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine {

    private int distance;
    private int duration;
    private List<RouteNode> wayPoints;
    private final List<DrivingStep> steps = new ArrayList<>();

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<RouteNode> getWayPoints() {
        return wayPoints;
    }

    public void setWayPoints(List<RouteNode> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public static class DrivingStep {
        private final List<LatLng> wayPoints;

        DrivingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        /** Traffic per segment; this stand-in knows none. */
        public int[] getTrafficList() {
            return new int[0];
        }
    }
}
