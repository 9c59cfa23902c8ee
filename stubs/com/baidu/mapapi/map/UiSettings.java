// Stand-in for the map SDK's UiSettings: gesture switches of a map that draws nothing (no-ops).
package com.baidu.mapapi.map;

public class UiSettings {

    public void setEnlargeCenterWithDoubleClickEnable(boolean enable) {
    }

    public void setOverlookingGesturesEnabled(boolean enable) {
    }

    public void setRotateGesturesEnabled(boolean enable) {
    }
}
