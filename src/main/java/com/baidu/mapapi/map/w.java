/*
 * Handles a click on the zoom-out control of a TextureMapView. It lowers the current level by one
 * but not below the minimum, then applies the new status with a duration of 300.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapsdkplatform.comapi.map.af;

/**
 * 地图view 缩小监听类
 */
public class w implements View.OnClickListener {

    public final TextureMapView a;

    public w(TextureMapView mapView) {
        this.a = mapView;
    }

    @Override
    public void onClick(View view) {
        float minZoomLevel = TextureMapView.b(this.a).b().b;
        af mapStatas = TextureMapView.b(this.a).b().E();
        mapStatas.a = mapStatas.a - 1.0F;
        mapStatas.a = mapStatas.a < minZoomLevel ? minZoomLevel : mapStatas.a;
        // Sets bit 16 in the static BaiduMap.mapStatusReason before the status is applied.
        BaiduMap.mapStatusReason |= 16;
        TextureMapView.b(this.a).b().a(mapStatas, 300);
    }
}
