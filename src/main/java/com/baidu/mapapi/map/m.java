/*
 * Listens to map engine events for a MapView but acts on only one of them: a() refreshes the scale
 * bar and then re-lays out the view. Every other callback is a no-op, and b(String) always returns
 * false.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.baidu.mapapi.model.inner.GeoPoint;
import com.baidu.mapsdkplatform.comapi.map.af;

import javax.microedition.khronos.opengles.GL10;

public class m implements com.baidu.mapsdkplatform.comapi.map.p {

    public final MapView a;

    public m(MapView view) {
        this.a = view;
    }

    @Override
    public void a() {
        if (MapView.b(this.a) != null && MapView.b(this.a).a() != null) {
            // E().a is read as the current zoom level and clamped into the range from a().b to
            // a().a, the same fields the zoom buttons use as the minimum and maximum.
            float f = MapView.b(this.a).a().E().a;
            if (f < MapView.b(this.a).a().b) {
                f = MapView.b(this.a).a().b;
            } else if (f > MapView.b(this.a).a().a) {
                f = MapView.b(this.a).a().a;
            }
            // The padding and labels are rebuilt only when the clamped level differs from
            // MapView.c. The g call and requestLayout below run on every call.
            if (Math.abs(MapView.c(this.a) - f) > 0.0F) {
                // The distance comes from MapView's table, keyed by the rounded level, so 14.6
                // looks up entry 15.
                int i = MapView.a().get(Math.round(f));
                double d = i;
                double d1 = MapView.b(this.a).a().E().m;
                Double.isNaN(d);
                // Each side gets half of the distance divided by E().m. For example, 500 with m =
                // 2.5 gives (int)200, then 100 on the left and on the right.
                MapView.d(this.a).setPadding((int) (d / d1) / 2, 0, (int) (d / d1) / 2, 0);
                String s3;
                // Values of 1000 or more are shown in whole kilometres by integer division, so
                // 2500 shows as " 2公里 ". Smaller values are shown in metres.
                if (i >= 1000) {
                    Object[] s2 = new Object[1];
                    s2[0] = i / 1000;
                    s3 = String.format(" %d公里 ", s2);
                } else {
                    Object[] s1 = new Object[1];
                    s1[0] = i;
                    s3 = String.format(" %d米 ", s1);
                }
                MapView.e(this.a).setText(s3);
                MapView.f(this.a).setText(s3);
                MapView.a(this.a, f);
            }
            MapView.g(this.a);
            this.a.requestLayout();
        }
    }

    @Override
    public void a(af mapStatus) {

    }

    @Override
    public void b(af mapStatus) {

    }

    @Override
    public void c(af mapStatus) {

    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }

    @Override
    public void f() {

    }

    @Override
    public void a(GeoPoint geoPoint) {

    }

    @Override
    public void b(GeoPoint geoPoint) {

    }

    @Override
    public void c(GeoPoint geoPoint) {

    }

    @Override
    public void d(GeoPoint geoPoint) {

    }

    @Override
    public void e(GeoPoint geoPoint) {

    }

    @Override
    public void a(MotionEvent motionEvent) {

    }

    @Override
    public void a(boolean b) {

    }

    @Override
    public void a(GL10 gl10, af af) {

    }

    @Override
    public void a(Bitmap bitmap) {

    }

    @Override
    public void a(boolean b, int i) {

    }

    @Override
    public boolean b(String s) {
        return false;
    }

    @Override
    public void a(String s) {

    }
}
