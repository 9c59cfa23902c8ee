/*
 * Draws a walking route as plain straight lines over a Baidu map, starting at the user's current
 * location and joining each waypoint in turn. setData flattens the waypoints of every route step
 * into latLngs. addToMap attaches the view to the MapView once, and only when there are at least
 * two points. onDraw projects every point to screen pixels on each frame and then requests another
 * frame, so the lines follow map panning and zooming; removeFromMap detaches the view.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlayView extends View {

    public final BaiduMap baiduMap;
    public final MapView mapView;
    public List<LatLng> latLngs = new ArrayList<>();
    public Paint paint = new Paint();
    public Point p = new Point();
    /**
     * Anchor given to MapViewLayoutParams, at the horizontal middle and bottom edge of the screen.
     */
    public Point point = new Point(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight());

    public WalkingRouteOverlayView(MapView mapView, BaiduMap baiduMap) {
        super(mapView.getContext());
        this.baiduMap = baiduMap;
        this.mapView = mapView;
        paint.setColor(0xFF2E2E3D);
    }

    public void addToMap() {
        if (latLngs == null || latLngs.size() < 2) {
            return;
        }
        // The view is already attached; Android throws if a view that has a parent is added again.
        if (getParent() != null) {
            return;
        }
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
                .width(ScreenUtils.getScreenWidth())
                .height(ScreenUtils.getScreenHeight())
                .point(point)
                .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                .build();
        mapView.addView(this, layoutParams);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画线
        Point startPoint = baiduMap.getProjection().toScreenLocation(MapUtil.getLatLng(baiduMap.getLocationData()));
        // With no screen point for the current location, nothing is drawn, but another frame is
        // requested so drawing is retried.
        if (startPoint == null) {
            invalidate();
            return;
        }

        for (int i = 0; i < latLngs.size(); i++) {
            Point end = baiduMap.getProjection().toScreenLocation(latLngs.get(i));
            canvas.drawLine(startPoint.x, startPoint.y, end.x, end.y, paint);
            startPoint = end;
        }

        // Requesting a redraw at the end of every frame keeps the overlay redrawing continuously.
        invalidate();
    }

    public void removeFromMap() {
        if (getParent() == null) {
            return;
        }
        mapView.removeView(this);
    }

    public void setData(WalkingRouteLine route) {
        // Clearing first makes each call replace the previous route instead of appending to it.
        latLngs.clear();

        for (int i = 0; i < route.getAllStep().size(); i++) {
            latLngs.addAll(route.getAllStep().get(i).getWayPoints());
        }
    }
}
