/*
 * Checks MapUtil's map helpers on a real BaiduMap view laid out at 1080 by 1920. One test builds
 * area overlays and their bounds and fits them on screen, one checks the camera chosen for a small
 * bounds, and one checks the distance helpers in metres.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableAreaResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {

    /**
     * The MapView is measured and laid out at a fixed size because fitting bounds and choosing a
     * zoom depend on the map having pixel dimensions.
     */
    private static BaiduMap laidOutMap() {
        MapView view = new MapView(RuntimeEnvironment.getApplication(), new BaiduMapOptions());
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view.getMap();
    }

    /** Valid [lng, lat] pairs frame the area; short and bad pairs are skipped; the fit shows it all. */
    @Test
    public void areaOverlaysFrameTheirPoints() {
        AvailableAreaResponse.AreaData area = new AvailableAreaResponse.AreaData();
        // Bounds are [lng, lat] string pairs. Two are valid, one has only a longitude and one has
        // a longitude that is not a number.
        area.bounds = new ArrayList<>(Arrays.asList(
                new ArrayList<>(Arrays.asList("112.90", "28.10")),
                new ArrayList<>(Arrays.asList("113.00", "28.30")),
                new ArrayList<>(Arrays.asList("112.95")),
                new ArrayList<>(Arrays.asList("x", "28.90"))));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Both valid pairs belong to one area, which gives one overlay, and the builder collects
        // their points as a side effect.
        assertEquals(1, MapUtil.buildOverlay(new ArrayList<>(Arrays.asList(area)), builder).size());
        LatLngBounds bounds = builder.build();
        // A north edge of 28.30 shows the 28.90 latitude of the "x" pair was skipped, and a west
        // edge of 112.90 shows the short pair added nothing.
        assertEquals(28.30, bounds.northeast.latitude, 1e-9);
        assertEquals(112.90, bounds.southwest.longitude, 1e-9);

        BaiduMap map = laidOutMap();
        // The bounds are fitted into a 980 by 1820 box, 100 px smaller than the view each way, so
        // both corners must end up inside the visible area.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds, 980, 1820));
        assertTrue(map.getMapStatus().bound.contains(new LatLng(28.10, 112.90)));
        assertTrue(map.getMapStatus().bound.contains(new LatLng(28.30, 113.00)));
    }

    /** A 600 m span gives zoom 17, centred south of the middle by 600 / 1.11189e6 degrees. */
    @Test
    public void mapCenterZoomsToTheBounds() {
        // The points are 0.0054 degrees of latitude apart, about 600 m at 1.11189e5 m per degree.
        // The middle of the span is 28.2027.
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(new LatLng(28.2054, 112.98)).include(new LatLng(28.2000, 112.98)).build();
        BaiduMap map = laidOutMap();
        map.animateMapStatus(MapUtil.getMapCenter(bounds));
        MapStatus status = map.getMapStatus();
        assertEquals(17, status.zoom, 0.01);
        // The target sits 600 / 1.11189e6, about 0.00054 degrees, south of the middle: one tenth
        // of the span, with the longitude unchanged.
        assertEquals(28.2027 - 600 / 1.11189e6, status.target.latitude, 1e-6);
        assertEquals(112.98, status.target.longitude, 1e-9);
    }

    /** Distances are in metres: the nearest station wins, moves past 1000 m refresh, 2 m is equal. */
    @Test
    public void distanceHelpersMeasureInMetres() {
        // far lies 0.01 degrees, about 1112 m, north of here, and near lies 0.001 degrees, about
        // 111 m.
        StationInfo far = new StationInfo("长沙市", "far", "", "28.2100", "112.98", "1", "1", true);
        StationInfo near = new StationInfo("长沙市", "near", "", "28.2010", "112.98", "1", "2", true);
        LatLng here = new LatLng(28.2000, 112.98);
        assertEquals(near, MapUtil.getNearStation(new ArrayList<>(Arrays.asList(far, near)), here));
        // 28.2100 is about 1112 m away, past 1000 m, so a refresh is due. 28.2080 is about 890 m
        // away, so none is due.
        assertTrue(MapUtil.compareLatLonForStationRefresh(here, new LatLng(28.2100, 112.98)));
        assertFalse(MapUtil.compareLatLonForStationRefresh(here, new LatLng(28.2080, 112.98)));
        // 0.00001 degrees is about 1.1 m, under the 2 m limit, so the points count as equal. A
        // null point never does.
        assertTrue(MapUtil.rawCompareLatLon(here, new LatLng(28.20001, 112.98)));
        assertFalse(MapUtil.rawCompareLatLon(here, null));
    }
}
