// Stand-in for the map SDK's BaiduMapOptions: the map view's starting camera; controls are not drawn.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    MapStatus status;

    public BaiduMapOptions mapStatus(MapStatus status) {
        this.status = status;
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
