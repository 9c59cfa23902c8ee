// Stand-in for the map SDK's MyLocationConfiguration: how the user's position would be drawn (unused here).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
            BitmapDescriptor marker, int accuracyFillColor, int accuracyStrokeColor) {
    }
}
