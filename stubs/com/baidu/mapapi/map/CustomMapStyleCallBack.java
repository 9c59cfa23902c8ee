// Stand-in for the map SDK's CustomMapStyleCallBack: the app's hooks on loading a custom map style.
package com.baidu.mapapi.map;

public interface CustomMapStyleCallBack {

    boolean onPreLoadLastCustomMapStyle(String path);

    boolean onCustomMapStyleLoadSuccess(boolean changed, String path);

    boolean onCustomMapStyleLoadFailed(int status, String message, String path);
}
