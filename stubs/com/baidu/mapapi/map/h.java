// Stand-in for the map SDK's rectangle of the quadtree p: (minX, maxX, minY, maxY) with its centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

class h {

    final double a;
    final double b;
    final double c;
    final double d;
    final double e;
    final double f;

    h(double minX, double maxX, double minY, double maxY) {
        a = minX;
        c = maxX;
        b = minY;
        d = maxY;
        e = (minX + maxX) / 2;
        f = (minY + maxY) / 2;
    }

    boolean a(double x, double y) {
        return x >= a && x <= c && y >= b && y <= d;
    }

    /** Whether the rectangles overlap. */
    boolean a(h other) {
        return other.a <= c && other.c >= a && other.b <= d && other.d >= b;
    }

    /** Whether this rectangle holds the other whole. */
    boolean b(h other) {
        return other.a >= a && other.c <= c && other.b >= b && other.d <= d;
    }

    boolean a(Point point) {
        return a(point.x, point.y);
    }
}
