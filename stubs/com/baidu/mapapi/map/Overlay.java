// Stand-in for the map SDK's Overlay: something added to the map, with its extra info and removed state.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

    BaiduMap map;
    private Bundle extraInfo;
    private boolean removed;

    Overlay(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
