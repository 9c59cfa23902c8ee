// Stand-in for the map SDK's MapStatusUpdate: a camera move, to a status or to fit bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    private final MapStatus status;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds, int width, int height) {
        this.status = status;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /** The camera target this update leads to from the given one. */
    LatLng target(LatLng current) {
        if (bounds != null) {
            double x = (Projection.worldX(bounds.northeast.longitude)
                    + Projection.worldX(bounds.southwest.longitude)) / 2;
            double y = (Projection.worldY(bounds.northeast.latitude)
                    + Projection.worldY(bounds.southwest.latitude)) / 2;
            return Projection.latLng(x, y);
        }
        return status.target != null ? status.target : current;
    }

    /** The zoom this update leads to: for bounds, the largest that fits them into width x height. */
    float zoom(float current) {
        if (bounds != null) {
            double dx = Projection.worldX(bounds.northeast.longitude)
                    - Projection.worldX(bounds.southwest.longitude);
            double dy = Projection.worldY(bounds.southwest.latitude)
                    - Projection.worldY(bounds.northeast.latitude);
            if (width <= 0 || height <= 0) {
                return current;
            }
            double scale = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE,
                    dy > 0 ? height / dy : Double.MAX_VALUE);
            double zoom = Math.log(scale) / Math.log(2);
            return (float) Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, zoom));
        }
        return Float.isNaN(status.zoom) ? current : status.zoom;
    }
}
