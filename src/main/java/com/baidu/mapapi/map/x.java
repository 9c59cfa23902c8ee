/*
 * Handles a click on the zoom-in control of a TextureMapView. It raises the current level by one
 * but not above the maximum, then applies the new status with a duration of 300.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapsdkplatform.comapi.map.af;

/**
 * 地图view 放大监听类
 */
public class x implements View.OnClickListener {

    public final TextureMapView a;

    public x(TextureMapView mapView) {
        this.a = mapView;
    }

    @Override
    public void onClick(View view) {
        float maxZoomLevel = TextureMapView.b(this.a).b().a;
        af mapStatas = TextureMapView.b(this.a).b().E();
        mapStatas.a = mapStatas.a + 1.0F;
        mapStatas.a = mapStatas.a > maxZoomLevel ? maxZoomLevel : mapStatas.a;
        // Sets bit 16 in the static BaiduMap.mapStatusReason before the status is applied.
        BaiduMap.mapStatusReason |= 16;
        TextureMapView.b(this.a).b().a(mapStatas, 300);
    }
}
