/*
 * Keeps the two most recent timed car location samples and the latest driving route, and estimates
 * where the car is now by replaying the move between those two samples one sample interval late.
 * addPosition shifts samples in, and saveDrivingRouteInfo stores a route only if it is not older
 * than the newer sample. getPosition reads both: it blends the heading and moves the car a
 * proportional share of the route's distance along its way points. clear resets every field to its
 * starting value.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import com.baidu.adt.hmi.taxihailingandroid.network.response.CarLocationInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

/**
 * 管理车位置
 */
public class CarPositionManager {
    /**
     * Older of the two kept samples; secondData is the newer one, and firstTime and secondTime are
     * their times.
     */
    public CarLocationInfoResponse.Data firstData;
    public CarLocationInfoResponse.Data secondData;
    public long firstTime = 0;
    public long secondTime = 0;
    /**
     * Time of the stored route; getPosition uses the route only when this is at least secondTime.
     */
    public long routeTime = 0;
    public int duration = 0;
    public int distance;
    public List<RouteNode> routeNodes;
    public boolean enableRefreshCar = false;

    /**
     * Samples must arrive with rising times. One whose time is not greater than firstTime is
     * dropped. Once both slots are full, each accepted sample pushes the newer slot into the older
     * one.
     */
    public void addPosition(long interpolationTime , CarLocationInfoResponse.Data data) {
        if (firstData == null) {
            firstData = data;
            firstTime = interpolationTime;
        } else if (interpolationTime > firstTime) {
            if (secondData == null) {
                secondData = data;
                secondTime = interpolationTime;
            } else {
                firstData = secondData;
                secondData = data;
                firstTime = secondTime;
                secondTime = interpolationTime;
            }
        }
    }

    /**
     * Resets the samples, route and refresh flag to their initial values, so the next addPosition
     * starts a new pair.
     */
    public void clear() {
        firstData = null;
        secondData = null;
        firstTime = 0;
        secondTime = 0;
        routeTime = 0;
        duration = 0;
        routeNodes = null;
        distance = 0;
        enableRefreshCar = false;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public CarLocationInfoResponse.Data getFirstData() {
        return firstData;
    }

    public long getFirstTime() {
        return firstTime;
    }

    /**
     * 根据当前时间获取插值后的车位置信息
     */
    public CarLocationInfoResponse.Data getPosition() {
        if (firstData == null) {
            return null;
        }
        if (secondData == null) {
            return firstData;
        }
        // With only one sample there is nothing to blend, so that sample is returned as is.
        long now = System.currentTimeMillis();
        // Shifts the clock back by one sample interval so playback runs between the two samples.
        // For example, with firstTime 1000, secondTime 3000 and now 4000, time is 2000, which is
        // halfway through.
        long time = now - secondTime + firstTime;
        if (time <= firstTime) {
            return firstData;
        } else if (time >= secondTime) {
            return secondData;
        } else {
            CarLocationInfoResponse.Data data = new CarLocationInfoResponse.Data();
            float angle = MapUtil.getAngle(firstData.getAngle());
            float secondAngle = MapUtil.getAngle(secondData.getAngle());
            float dAngle = secondAngle - angle;
            // Heading is blended linearly by the same time share. At the halfway point, angles 10
            // and 50 give 30.
            data.setAngle(angle + dAngle * (time - firstTime) / (secondTime - firstTime) + "");
            LatLng s1 = MapUtil.getLatLng(firstData.getBdLat() , firstData.getBdLng());
            LatLng s2 = MapUtil.getLatLng(secondData.getBdLat() , secondData.getBdLng());
            if (s1 == null || s2 == null) {
                return null;
            }
            // The blended heading is discarded on this path and on the other firstData fallbacks
            // below.
            if (routeTime < secondTime) {
                // 没有最新路线信息
                return firstData;
            }
            // The position moves along the route only when there is a positive distance and at
            // least one segment.
            if (distance > 0 && routeNodes != null && routeNodes.size() > 1) {
                // Share of the route distance covered by now. At halfway with distance 400, offset
                // is 200.
                int offset = (int) ((float) ((time - firstTime) * distance) / (secondTime - firstTime));
                int coveredDistance = 0;
                int segmentStart = 0;
                double segmentDistance = 0;
                int start = 0;
                RouteNode startNode = null;
                RouteNode endNode = null;
                // Walks the segments until the running total passes offset. If offset is beyond
                // the sum, the loop ends on the last segment.
                while (start < routeNodes.size() - 1) {
                    startNode = routeNodes.get(start);
                    endNode = routeNodes.get(++start);
                    segmentStart = coveredDistance;
                    segmentDistance = DistanceUtil.getDistance(startNode.getLocation() , endNode.getLocation());
                    // Compound assignment truncates each segment length to whole metres in the int
                    // total.
                    coveredDistance += segmentDistance;
                    if (coveredDistance > offset) {
                        break;
                    }
                }
                if (startNode == null || endNode == null) {
                    return firstData;
                }
                // Latitude and longitude are placed between the segment's endpoints by how far
                // offset lies into that segment, capped at the segment's end.
                double fraction = segmentDistance > 0 ? Math.min(1, (offset - segmentStart) / segmentDistance) : 1;
                // For example, a 100 m segment starting at 150 with offset 200 gives a fraction of
                // 0.5, so the point sits halfway between the segment's nodes. The returned object
                // carries only the angle, latitude and longitude.
                double v = startNode.getLocation().latitude
                        + (endNode.getLocation().latitude - startNode.getLocation().latitude) * fraction;
                data.setBdLat(v + "");
                v = startNode.getLocation().longitude
                        + (endNode.getLocation().longitude - startNode.getLocation().longitude) * fraction;
                data.setBdLng(v + "");
                return data;
            } else {
                return firstData;
            }
        }
    }

    public List<RouteNode> getRouteNodes() {
        return routeNodes;
    }

    public long getRouteTime() {
        return routeTime;
    }

    public CarLocationInfoResponse.Data getSecondData() {
        return secondData;
    }

    public long getSecondTime() {
        return secondTime;
    }

    public boolean isEnableRefreshCar() {
        return enableRefreshCar;
    }

    /**
     * 保存路线信息
     * @return 是否已保存
     */
    public boolean saveDrivingRouteInfo(long time, DrivingRouteLine drivingRouteLine) {
        // 路线信息早于司机最新位置，不可以覆盖
        if (time < secondTime) {
            // A rejected route leaves the previous route, distance and duration in place.
            return false;
        }
        routeTime = time;
        duration = drivingRouteLine.getDuration();
        // The way points become the polyline that getPosition walks. The distance recorded here is
        // the total that offset scales against.
        routeNodes = drivingRouteLine.getWayPoints();
        distance = drivingRouteLine.getDistance();
        return true;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnableRefreshCar(boolean enableRefreshCar) {
        this.enableRefreshCar = enableRefreshCar;
    }

    public void setFirstData(CarLocationInfoResponse.Data firstData) {
        this.firstData = firstData;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public void setRouteNodes(List<RouteNode> routeNodes) {
        this.routeNodes = routeNodes;
    }

    public void setRouteTime(long routeTime) {
        this.routeTime = routeTime;
    }

    public void setSecondData(CarLocationInfoResponse.Data secondData) {
        this.secondData = secondData;
    }

    public void setSecondTime(long secondTime) {
        this.secondTime = secondTime;
    }
}
