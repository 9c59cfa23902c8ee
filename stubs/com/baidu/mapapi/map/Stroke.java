// Stand-in for the map SDK's Stroke: an outline width and colour (not drawn).
package com.baidu.mapapi.map;

public class Stroke {

    public Stroke(int width, int color) {
    }
}
