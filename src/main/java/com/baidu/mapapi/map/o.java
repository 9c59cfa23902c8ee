/*
 * Handles a click on the zoom-in control. It takes the engine's current status, raises its level
 * by one but not above the maximum, and applies it with a duration of 300.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapsdkplatform.comapi.map.af;

/**
 * 地图View 放大监听类
 */
public class o  implements View.OnClickListener{

    public final MapView a;

    public o(MapView view) {
        this.a = view;
    }

    @Override
    public void onClick(View view) {
        float maxZoomLevel = MapView.b(this.a).a().a;
        af mapStatas = MapView.b(this.a).a().E();
        mapStatas.a = mapStatas.a + 1.0F;
        mapStatas.a = mapStatas.a > maxZoomLevel ? maxZoomLevel : mapStatas.a;
        // Sets bit 16 in the static BaiduMap.mapStatusReason before the status is applied.
        BaiduMap.mapStatusReason |= 16;
        MapView.b(this.a).a().a(mapStatas, 300);
    }
}
