/*
 * Handles a click on the zoom-out control. It takes the engine's current status, lowers its level
 * by one but not below the minimum, and applies it with a duration of 300.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapsdkplatform.comapi.map.af;

/**
 * 地图View缩小监听类
 */
public class n implements View.OnClickListener {

    public final MapView a;

    public n(MapView view) {
        this.a = view;
    }

    @Override
    public void onClick(View view) {
        float minZoomLevel = MapView.b(this.a).a().b;
        af mapStatas = MapView.b(this.a).a().E();
        mapStatas.a = mapStatas.a - 1.0F;
        mapStatas.a = mapStatas.a < minZoomLevel ? minZoomLevel : mapStatas.a;
        // Sets bit 16 in the static BaiduMap.mapStatusReason before the status is applied.
        BaiduMap.mapStatusReason |= 16;
        MapView.b(this.a).a().a(mapStatas, 300);
    }
}
