// Stand-in for the map SDK's MapStatus: the camera (centre, zoom) with the visible bounds and window.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus {

    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bound;
    public final WinRound winRound;

    MapStatus(LatLng target, float zoom, LatLngBounds bound, WinRound winRound) {
        this.target = target;
        this.zoom = zoom;
        this.bound = bound;
        this.winRound = winRound;
    }

    public static class WinRound {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /** Values left unset (null target, NaN zoom) keep the camera's own when applied. */
    public static class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, null, null);
        }
    }
}
