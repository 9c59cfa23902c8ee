// Stand-in for the map SDK's Projection: Web Mercator between LatLng and view pixels for the camera.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    /** World width in pixels at zoom 0. */
    private static final double WORLD = 256;

    private final LatLng target;
    private final double scale;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.scale = Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360 * WORLD;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
    }

    static LatLng latLng(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD))));
        return new LatLng(lat, x / WORLD * 360 - 180);
    }

    /** A fresh Point, or null for a null position. */
    public Point toScreenLocation(LatLng position) {
        if (position == null) {
            return null;
        }
        // A flat Web Mercator around the target that ignores map rotation and overlook, both of
        // which the SDK's Projection takes into account.
        double x = (worldX(position.longitude) - worldX(target.longitude)) * scale + width / 2.0;
        double y = (worldY(position.latitude) - worldY(target.latitude)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        return latLng(worldX(target.longitude) + (point.x - width / 2.0) / scale,
                worldY(target.latitude) + (point.y - height / 2.0) / scale);
    }
}
