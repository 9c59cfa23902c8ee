// Stand-in for the map SDK's Polyline: a line overlay (not drawn).
package com.baidu.mapapi.map;

public class Polyline extends Overlay {

    Polyline() {
        super(null);
    }

    public void setFocus(boolean focus) {
    }
}
