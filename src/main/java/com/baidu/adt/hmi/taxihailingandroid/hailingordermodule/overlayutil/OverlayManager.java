/*
 * Holds a BaiduMap and the overlays drawn on it for subclasses, which supply the options to draw
 * and may override the click callbacks.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖物管理基类：子类给出覆盖物选项，并处理其点击
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    public BaiduMap mBaiduMap;

    /**
     * The overlays this manager has put on the map.
     */
    public List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /**
     * 覆盖物选项
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * The default returns false and handles nothing.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * This method is not part of the implemented listener interface, so it runs only when a caller
     * forwards a polyline click.
     */
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
