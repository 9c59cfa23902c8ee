/*
 * Helpers for putting taxi stations and service areas on a Baidu map, and for checking, converting
 * and comparing coordinates. Each station marker carries its StationInfo in an extra-info Bundle
 * under "station_info" and gets an inflated name label as its InfoWindow. buildOverlay turns area
 * data into translucent polygons and adds every parsed vertex to the caller's
 * LatLngBounds.Builder; the bounds built from it can go to getMapCenter, which returns a centred
 * and zoomed MapStatusUpdate. Coordinate strings are parsed with Double.parseDouble, but only some
 * methods check them first; bad input gives null, false or 0, depending on the method.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableAreaResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CarLocationInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.widget.StrokeTextView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.ConvertUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapUtil {

    public static final int STATION_NEAR_DISTANCE = 200;

    /**
     * Result of collideCheck: result is -1 for no overlap, 0 when only the left flag is set, 1
     * when only the right flag is set, and 2 for both; point is set only for 0 and 1, and the
     * one-argument constructor leaves it null.
     */
    public static class CollideResult {
        public int result;
        public Point point;

        public CollideResult(int result, Point point) {
            this.result = result;
            this.point = point;
        }

        public CollideResult(int result) {
            this.result = result;
        }
    }

    /**
     * True only when the station's km string, parsed as a double, is strictly below
     * MainConstant.DISTANCE_NEAR; a null or non-numeric km throws from parseDouble.
     */
    public static boolean checkStartStationNear(StationInfo stationInfo) {
        if (Double.parseDouble(stationInfo.getKm()) < MainConstant.DISTANCE_NEAR) {
            return true;
        }
        return false;
    }

    /**
     * Same strict comparison as checkStartStationNear, but against MainConstant.DISTANCE_LIMIT.
     */
    public static boolean checkStartStationDistance(StationInfo stationInfo) {
        if (Double.parseDouble(stationInfo.getKm()) < MainConstant.DISTANCE_LIMIT) {
            return true;
        }
        return false;
    }

    /**
     * Checks which sides near the screen point are taken by already-placed points, using a
     * vertical band scaled by each point's line count from pointMap, where a missing entry counts
     * as 1. Result 0 needs exactly one in-band left point at or left of point; result 1 needs
     * exactly one in-band right point to its right; any further in-band point sets both flags and
     * gives 2.
     */
    public static CollideResult collideCheck(Point point, ArrayList<Point> leftPoints,
            ArrayList<Point> rightPoints, HashMap<Point, Integer> pointMap, int height) {
        boolean leftIsNear = false;
        boolean rightIsNear = false;
        Point nearPoint = null;
        for (Point p : leftPoints) {
            Integer line = pointMap.get(p);
            if (line == null) {
                line = 1;
            }
            if (Math.abs(p.y - point.y) < ConvertUtils.dp2px((line + height - 1) * 20)) {
                if (p.x - point.x > 0) {
                    leftIsNear = true;
                } else if (!leftIsNear) {
                    // Only the first in-band left point at or left of point is recorded, and the
                    // continue below keeps it from setting the right flag.
                    nearPoint = p;
                    leftIsNear = true;
                    continue;
                }
                // Reached for a left point to the right of point, or for a second in-band left
                // point at or left of it, so both flags end up set.
                rightIsNear = true;
            }
        }
        for (Point p : rightPoints) {
            Integer line = pointMap.get(p);
            if (line == null) {
                line = 1;
            }
            // Right points use only their own line count, with no height term.
            if (Math.abs(p.y - point.y) < ConvertUtils.dp2px(line * 20)) {
                if (p.x - point.x > 0) {
                    // Once the right side is flagged, another right point to the right also flags
                    // the left side, giving result 2, and leaves nearPoint unchanged.
                    if (rightIsNear) {
                        leftIsNear = true;
                        continue;
                    } else {
                        nearPoint = p;
                    }
                } else {
                    // A right-list point at or left of point sets both flags at once.
                    leftIsNear = true;
                }
                rightIsNear = true;
            }
        }

        if (leftIsNear && rightIsNear) {
            return new CollideResult(2);
        } else if (leftIsNear) {
            return new CollideResult(0, nearPoint);
        } else if (rightIsNear) {
            return new CollideResult(1, nearPoint);
        } else {
            return new CollideResult(-1);
        }
    }

    /**
     * Inflates the name label, anchors it as an InfoWindow 15 dp above the station, and adds a
     * marker 13 dp up with the given icon. When stationInfo.show is false, the label shows a
     * single space instead of the name. The returned Overlay is the marker, so the caller keeps a
     * handle to it.
     */
    public static Overlay addStation(Activity activity, BaiduMap baiduMap,
            StationInfo stationInfo, BitmapDescriptor bitmap) {
        View infoWindowView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_station_single_name, null);
        StrokeTextView view = infoWindowView.findViewById(R.id.tv_station_name);
        if (stationInfo.show) {
            view.setText(stationInfo.getName());
        } else {
            view.setText(" ");
        }
        InfoWindow infoWindow = new InfoWindow(infoWindowView, stationToLat(stationInfo),
                ConvertUtils.dp2px(15));
        LatLng point = new LatLng(Double.parseDouble(stationInfo.getBdLat()),
                Double.parseDouble(stationInfo.getBdLng()));
        Bundle bundle = new Bundle();
        // Stores the station on the marker, so the StationInfo can be read back from the marker's
        // extra info.
        bundle.putParcelable("station_info", stationInfo);
        Overlay marker = baiduMap.addOverlay(new MarkerOptions()
                .yOffset(ConvertUtils.dp2px(13))
                .extraInfo(bundle)
                .position(point)
                .infoWindow(infoWindow)
                .icon(bitmap));
        return marker;
    }

    public static InfoWindow addStationForInfoWindow(Activity activity, BaiduMap baiduMap,
            StationInfo stationInfo, BitmapDescriptor bitmap) {
        // Uses a default marker offset of dp2px(13), the same as addStation.
        return addStationForInfoWindow(activity, baiduMap, stationInfo, bitmap,
                ConvertUtils.dp2px(13));
    }

    /**
     * Unlike addStation, this always shows the name, passed through TextUtil.addNewLine (show is
     * only logged). It places the label 22 dp up, draws the marker with perspective, and returns
     * the InfoWindow rather than the marker.
     */
    public static InfoWindow addStationForInfoWindow(Activity activity, BaiduMap baiduMap,
            StationInfo stationInfo, BitmapDescriptor bitmap, int yOffSet) {
        View infoWindowView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_station_single_name, null);
        TextView view = infoWindowView.findViewById(R.id.tv_station_name);
        HLog.d("addStationForInfoWindow ," + stationInfo.getName() + " show ->" + stationInfo.show);
        view.setText(TextUtil.addNewLine(stationInfo.getName()));
        InfoWindow infoWindow = new InfoWindow(infoWindowView, stationToLat(stationInfo),
                ConvertUtils.dp2px(22));
        LatLng point = new LatLng(Double.parseDouble(stationInfo.getBdLat()),
                Double.parseDouble(stationInfo.getBdLng()));
        Bundle bundle = new Bundle();
        bundle.putParcelable("station_info", stationInfo);
        baiduMap.addOverlay(new MarkerOptions()
                .yOffset(yOffSet)
                .extraInfo(bundle)
                .position(point)
                .perspective(true)
                .icon(bitmap)
                .infoWindow(infoWindow));
        return infoWindow;
    }

    /**
     * Builds one PolygonOptions per area, in input order. Each bound entry is read as [longitude,
     * latitude], so index 1 becomes the latitude.
     */
    public static ArrayList<OverlayOptions> buildOverlay(ArrayList<AvailableAreaResponse.AreaData> areaDatas,
            LatLngBounds.Builder builder) {
        ArrayList<OverlayOptions> pList = new ArrayList<>();
        for (AvailableAreaResponse.AreaData areaData : areaDatas) {
            List<LatLng> points = new ArrayList<>();
            for (ArrayList<String> bound : areaData.getBounds()) {
                // Entries with fewer than two values are skipped; unparseable ones are printed and
                // skipped too, so a polygon can have fewer vertices than its area has entries.
                if (bound.size() < 2) {
                    continue;
                }
                try {
                    LatLng point = new LatLng(Double.parseDouble(bound.get(1)),
                            Double.parseDouble(bound.get(0)));
                    points.add(point);
                    // Only vertices that parse are added to the caller's bounds builder, which
                    // this method changes but never builds.
                    builder.include(point);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pList.add(new PolygonOptions()
                    .points(points)
                    .fillColor(0xAA4DA7FF)
                    .stroke(new Stroke(5, 0xAA4DA8FF)));
        }
        return pList;
    }

    /**
     * Returns null when data is null or either coordinate string is empty; a non-empty,
     * non-numeric string still throws from parseDouble.
     */
    public static LatLng carPositionToLat(CarLocationInfoResponse.Data data) {
        if (data == null
                || TextUtils.isEmpty(data.getBdLat())
                || TextUtils.isEmpty(data.getBdLng())) {
            return null;
        }
        return new LatLng(Double.parseDouble(data.getBdLat()), Double.parseDouble(data.getBdLng()));

    }

    /**
     * Accepts angles from -180 to 180 inclusive; a null or unparseable string is caught and gives
     * false.
     */
    public static boolean checkAngle(String angle) {
        try {
            float fAngle = Float.parseFloat(angle);
            if (fAngle > 180 || fAngle < -180) {
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean checkLatLng(String latStr, String lngStr) {
        if (TextUtils.isEmpty(latStr) || TextUtils.isEmpty(lngStr)) {
            return false;
        }
        try {
            double lat = Double.parseDouble(latStr);
            double lng = Double.parseDouble(lngStr);
            // unlike the double overload, a zero in either coordinate is rejected here
            if (lat > 90 || lat < -90 || lng > 180 || lng < -180 || lat == 0 || lng == 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean checkLatLng(LatLng latLng) {
        // Goes through the double overload, so only the pair (0, 0) is rejected here; a null
        // latLng throws.
        return checkLatLng(latLng.latitude, latLng.longitude);
    }

    public static boolean checkLatLng(double lat, double lng) {
        if (lat > 90 || lat < -90) {
            return false;
        }
        if (lng > 180 || lng < -180) {
            return false;
        }
        // Only both coordinates zero together is rejected, so (0, 116.4) passes here but fails the
        // string overload.
        if (lat == 0 && lng == 0) {
            return false;
        }
        return true;
    }

    public static LatLng getLatLng(String latStr, String lngStr) {
        // The string check runs before parsing, so any non-null result has in-range coordinates,
        // both non-zero.
        if (!checkLatLng(latStr, lngStr)) {
            return null;
        }
        double lat = Double.parseDouble(latStr);
        double lng = Double.parseDouble(lngStr);
        return new LatLng(lat, lng);
    }

    public static LatLng getLatLng(MyLocationData data) {
        if (data == null || !checkLatLng(data.latitude, data.longitude)) {
            return null;
        }
        return new LatLng(data.latitude, data.longitude);
    }

    public static LatLng getLatLng(double lat, double lng) {
        if (!checkLatLng(lat, lng)) {
            return null;
        }
        return new LatLng(lat, lng);
    }

    /**
     * Returns 0 for an empty, unparseable or out-of-range angle.
     */
    public static float getAngle(String angle) {
        if (TextUtils.isEmpty(angle) || !checkAngle(angle)) {
            return 0;
        }
        return Float.parseFloat(angle);
    }

    public static float getRotateFromAngle(String angle) {
        if (TextUtils.isEmpty(angle) || !checkAngle(angle)) {
            return 0;
        }
        // Rotation is the angle minus 90; for example "90" gives 0 and "-180" gives -270, while
        // invalid input gives 0, not -90.
        return Float.parseFloat(angle) - 90;
    }

    public static MapStatusUpdate zoomTo(String latStr, String lngStr, float zoom) {
        MapStatus.Builder builder = new MapStatus.Builder();
        // Strings are parsed without checks, so an empty or non-numeric coordinate throws here.
        builder.target(new LatLng(Double.parseDouble(latStr), Double.parseDouble(lngStr)))
                .zoom(zoom);
        return MapStatusUpdateFactory.newMapStatus(builder.build());
    }

    public static MapStatusUpdate getMapStatusUpdate(String latStr, String lngStr, boolean ifZoom) {
        MapStatus.Builder builder = new MapStatus.Builder();
        MapStatus.Builder builder1 = builder.target(
                new LatLng(Double.parseDouble(latStr), Double.parseDouble(lngStr)));
        // Zoom is fixed at 18; when ifZoom is false, only the target is set.
        if (ifZoom) {
            builder1.zoom(18);
        }
        return MapStatusUpdateFactory.newMapStatus(builder.build());
    }

    public static MapStatusUpdate getMapCenter(LatLngBounds bnds) {
        MapStatus.Builder builder = new MapStatus.Builder();

        // dis1 is the north-south size of the bounds along the northeast longitude, and dis2 the
        // east-west size along the northeast latitude, both in metres; the larger one sets the
        // zoom.
        double dis1 = DistanceUtil.getDistance(new LatLng(bnds.northeast.latitude,
                        bnds.northeast.longitude),
                new LatLng(bnds.southwest.latitude, bnds.northeast.longitude));
        double dis2 = DistanceUtil.getDistance(new LatLng(bnds.northeast.latitude,
                        bnds.northeast.longitude),
                new LatLng(bnds.northeast.latitude, bnds.southwest.longitude));

        double max = Math.max(Math.abs(dis1), Math.abs(dis2));
        int maxInt = (int) max;

        double maxZoom = 23;
        double miniZoom = 0;
        double maxLevel = 18f;

        double k = Math.log(2.1544346809387207);

        double zoom;
        // For spans over 5 m, the log term is kept between 0 and maxLevel, so zoom stays between 5
        // and 23. A span just over 5 m, where maxInt / 6 is below 1, gives a negative log that is
        // raised to 0, so zoom is 23.
        if (max > 5f) {
            double aa = Math.max(miniZoom,
                    Math.log(maxInt / 6.0f) / k);
            zoom = maxZoom - Math.min(maxLevel, aa);
        } else {
            zoom = 18;
        }

        // The target's latitude is moved south of the bounds' centre by maxInt / 1.11189e6
        // degrees; for example, an 11119 m span moves it about 0.01 degrees. Longitude stays at
        // the midpoint.
        double distance = maxInt / 1.11189e6f;

        builder.target(
                        new LatLng((bnds.northeast.latitude + bnds.southwest.latitude) / 2 - distance,
                                (bnds.northeast.longitude + bnds.southwest.longitude) / 2))
                .zoom(new BigDecimal(String.valueOf(zoom)).floatValue());

        return MapStatusUpdateFactory.newMapStatus(builder.build());
    }

    /**
     * Returns null for an empty list and the first station when latLng is null. Otherwise it scans
     * every station with a strict comparison, so on ties the earliest one wins. Every station
     * needs parseable coordinates.
     */
    public static StationInfo getNearStation(ArrayList<StationInfo> dataList, LatLng latLng) {
        if (dataList.size() == 0) {
            return null;
        }
        if (latLng == null) {
            return dataList.get(0);
        }
        StationInfo station = dataList.get(0);
        double initDistance = DistanceUtil.getDistance(
                new LatLng(Double.parseDouble(dataList.get(0).getBdLat()),
                        Double.parseDouble(dataList.get(0).getBdLng())), latLng);
        for (StationInfo bean : dataList) {
            double dis1 = DistanceUtil.getDistance(
                    new LatLng(Double.parseDouble(bean.getBdLat()), Double.parseDouble(bean
                            .getBdLng())), latLng);
            if (dis1 < initDistance) {
                station = bean;
                initDistance = dis1;
            }
        }
        return station;
    }

    public static boolean compareLatLonForStationRefresh(LatLng mLatLng, LatLng lastLatLng) {
        // A refresh is wanted when either position is null, or when they are more than 1000 m
        // apart; exactly 1000 m gives false.
        if (mLatLng == null || lastLatLng == null
                || DistanceUtil.getDistance(mLatLng, lastLatLng) > 1000) {
            return true;
        }
        return false;
    }

    public static boolean rawCompareLatLon(LatLng mLatLng, LatLng lastLatLng) {
        // True only when the distance is from 0 to 2 m inclusive; nulls are not checked here.
        double distance = DistanceUtil.getDistance(mLatLng, lastLatLng);
        if (distance > 2 || distance < 0) {
            return false;
        }
        return true;
    }

    public static LatLng stationToLat(StationInfo stationInfo) {
        // Returns null for a null station; otherwise the coordinates must parse.
        if (stationInfo == null) {
            return null;
        }
        return new LatLng(Double.parseDouble(stationInfo.getBdLat()),
                Double.parseDouble(stationInfo.getBdLng()));
    }

    public static boolean posEquals(LatLng mLatLng, LatLng lastLatLng) {
        // A null last position counts as equal; a null mLatLng with a non-null last position
        // throws at the field access.
        if (lastLatLng == null) {
            return true;
        }
        if (mLatLng.latitude == lastLatLng.latitude
                && mLatLng.longitude == lastLatLng.longitude) {
            return true;
        }
        double dis = DistanceUtil.getDistance(mLatLng, lastLatLng);
        HLog.d("*************两个坐标不相等，距离相差" + dis + "米");
        // Positions that are not exactly equal count as equal when the logged distance is under 5
        // m.
        return dis < 5 ? true : false;
    }
}
