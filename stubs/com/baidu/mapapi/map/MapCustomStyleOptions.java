// Stand-in for the map SDK's MapCustomStyleOptions: options of a custom map style (none kept).
package com.baidu.mapapi.map;

public class MapCustomStyleOptions {
}
