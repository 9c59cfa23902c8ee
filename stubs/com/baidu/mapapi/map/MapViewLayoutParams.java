// Stand-in for the map SDK's MapViewLayoutParams: a child view's size and its point on the map view.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {

    public enum ELayoutMode {
        absoluteMode
    }

    final Point point;

    MapViewLayoutParams(int width, int height, Point point) {
        super(width, height);
        this.point = point;
    }

    public static class Builder {
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;
        private Point point;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /** The view point (pixels) where the child's bottom centre goes. */
        public Builder point(Point point) {
            this.point = point;
            return this;
        }

        /**
         * The mode is ignored here; the real builder keeps it.
         */
        public Builder layoutMode(ELayoutMode mode) {
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(width, height, point);
        }
    }
}
