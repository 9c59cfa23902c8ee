// Stand-in for the map SDK's WalkingRouteLine: a walking route (seconds, steps).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteLine {

    final int duration;
    private final List<WalkingStep> steps = new ArrayList<>();

    WalkingRouteLine(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public List<WalkingStep> getAllStep() {
        return steps;
    }

    public static class WalkingStep {
        private final List<LatLng> wayPoints;

        WalkingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
