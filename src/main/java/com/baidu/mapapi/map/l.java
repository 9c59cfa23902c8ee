/*
 * Receives custom map style load results for a MapView and offers each one to the user's
 * CustomMapStyleCallBack first. The view's own handling runs only when that callback is null or
 * returns false.
 */
package com.baidu.mapapi.map;

import android.text.TextUtils;

/**
 * 地图view样式监听类
 */
public class l implements com.baidu.mapsdkplatform.comapi.map.i.a_2 {

    public final MapView c;
    public final CustomMapStyleCallBack a;
    public final MapCustomStyleOptions b;

    public l(MapView mapview, CustomMapStyleCallBack customCallback, MapCustomStyleOptions customStyleOption) {
        this.c = mapview;
        this.a = customCallback;
        this.b = customStyleOption;
    }

    @Override
    public void a(int status, String s, String s1) {
        // On failure, the style named by s1 is applied with the stored options, unless
        // MapView.a(c) returns true.
        if (this.a == null || !this.a.onCustomMapStyleLoadFailed(status, s, s1)) {
            if (!MapView.a(this.c)) {
                MapView.a(this.c, s1, this.b);
            }
        }
    }

    @Override
    public void a(String s) {
        if (this.a == null || !this.a.onPreLoadLastCustomMapStyle(s)) {
            MapView.a(this.c, s, this.b);
            MapView.a(this.c, true);
        }
    }

    @Override
    public void a(boolean b, String s) {
        if (this.a == null || !this.a.onCustomMapStyleLoadSuccess(b, s)) {
            // A success with b false or an empty path changes nothing.
            if (b && !TextUtils.isEmpty(s)) {
                MapView.a(this.c, s, 1);
                this.c.setMapCustomStyleEnable(true);
            }
        }
    }
}
