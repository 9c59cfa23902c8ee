/*
 * Shows a wait-time view on the map, pinned to the start station's screen position.
 * refreshLocation detaches the view and re-adds it at the station's current projected point,
 * shifted down; closeView only detaches it. The view is inflated once and reused for every
 * placement.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;

/**
 * 定位图标，展示等待时长
 */
public class CircleViewManager {
    public MapView mapView;
    public final BaiduMap baiduMap;
    public View showTimeAndCircleView;
    public TextView tvWait;
    public final HailingMainViewModel model;

    public CircleViewManager(Activity activity,HailingMainViewModel model, MapView mapView, BaiduMap baiduMap) {
        // Inflated without a parent, so its position comes only from the MapViewLayoutParams given
        // when it is added.
        showTimeAndCircleView = LayoutInflater.from(activity).inflate(R.layout.map_show_time, null);
        tvWait = showTimeAndCircleView.findViewById(R.id.tv_wait);
        this.mapView = mapView;
        this.baiduMap = baiduMap;
        this.model = model;
    }

    public void closeView() {
        if (showTimeAndCircleView != null && showTimeAndCircleView.getParent() != null) {
            mapView.removeView(showTimeAndCircleView);
        }
    }

    public TextView getTvWait() {
        return tvWait;
    }

    public void refreshLocation() {
        // Detaching first keeps a single attached copy, because addView on a view that already has
        // a parent throws.
        if (showTimeAndCircleView.getParent() != null) {
            mapView.removeView(showTimeAndCircleView);
        }
        StationInfo startStationInfo = model.getStartStationInfo().getValue();
        // Without a station or a projection the view stays detached.
        if (baiduMap != null && startStationInfo != null && baiduMap.getProjection() != null) {
            com.baidu.mapapi.model.LatLng latLng = MapUtil.stationToLat(startStationInfo);
            // Screen y grows downward, so a station projected at (540, 800) places the view at
            // (540, 1200).
            Point point = baiduMap.getProjection().toScreenLocation(latLng);
            point.y += 400;
            MapViewLayoutParams lp = new MapViewLayoutParams.Builder()
                    .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .point(point).layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode).build();

            mapView.addView(showTimeAndCircleView, lp);
        }
    }
}
