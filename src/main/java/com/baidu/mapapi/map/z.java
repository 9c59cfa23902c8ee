/*
 * Receives custom map style load results for a WearMapView and offers each one to the user's
 * CustomMapStyleCallBack first. The view's own handling runs only when that callback is null or
 * returns false.
 */
package com.baidu.mapapi.map;

import android.text.TextUtils;

/**
 * 地图view样式监听类
 */
public class z implements com.baidu.mapsdkplatform.comapi.map.i.a_2 {

    public final WearMapView c;
    public final CustomMapStyleCallBack a;
    public final MapCustomStyleOptions b;

    public z(WearMapView mapview, CustomMapStyleCallBack customCallback, MapCustomStyleOptions customStyleOption) {
        this.c = mapview;
        this.a = customCallback;
        this.b = customStyleOption;
    }

    @Override
    public void a(int status, String s, String s1) {
        // On failure, the style named by s1 is applied with the stored options, unless
        // WearMapView.a(c) returns true.
        if (this.a == null || !this.a.onCustomMapStyleLoadFailed(status, s, s1)) {
            if (!WearMapView.a(this.c)) {
                WearMapView.a(this.c, s1, this.b);
            }
        }
    }

    @Override
    public void a(String s) {
        if (this.a == null || !this.a.onPreLoadLastCustomMapStyle(s)) {
            // Here the flag is set to true before the preloaded style is applied, the reverse of
            // the order used in the other two map view listeners.
            WearMapView.a(this.c, true);
            WearMapView.a(this.c, s, this.b);
        }
    }

    @Override
    public void a(boolean b, String s) {
        if (this.a == null || !this.a.onCustomMapStyleLoadSuccess(b, s)) {
            // The flag b is not checked here, so any non-empty s is applied with mode 1 and
            // enables custom styling.
            if (!TextUtils.isEmpty(s)) {
                WearMapView.a(this.c, s, 1);
                this.c.setMapCustomStyleEnable(true);
            }
        }
    }
}
