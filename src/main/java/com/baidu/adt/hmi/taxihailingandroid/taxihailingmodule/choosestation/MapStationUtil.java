/*
 * Places station labels on the map and decides which ones to hide so that labels close together on
 * screen do not overlap. Collisions are judged in screen pixels from the current projection, so
 * results depend on zoom and must be recomputed after zooming. The outcome is written to each
 * station's show flag rather than returned.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation;

import android.app.Activity;
import android.graphics.Point;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.adt.hmi.taxihailingandroid.utils.TextUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapStationUtil {
    /**
     * 添加站点标记和站点名字
     */
    public static Map<StationInfo, InfoWindow> addStationByCollideCheck(ArrayList<StationInfo> stationInfoArrayList,
                                                                        Activity activity, BaiduMap mBaiduMap,
                                                                        BitmapDescriptor stationIcon) {
        //初始化map时可以避免多次扩容，提高性能
        Map<StationInfo, InfoWindow> overlayMap=new HashMap<>(stationInfoArrayList.size());
        // Each station is drawn and then compared only with the stations after it; count is
        // incremented first so that the check starts at the next index.
        int count=0;
        while(count<stationInfoArrayList.size()){
            StationInfo stationInfo=stationInfoArrayList.get(count);
            InfoWindow infoWindow=MapUtil.addStationForInfoWindow(activity,mBaiduMap,stationInfo, stationIcon);
            overlayMap.put(stationInfo,infoWindow);

            count++;
            // 先碰撞检测
            collideCheck(count, stationInfoArrayList, mBaiduMap, stationInfo);
        }
        return overlayMap;
    }

    public static void collideCheck(int index, ArrayList<StationInfo> stationInfoArrayList, BaiduMap mBaiduMap,
                             StationInfo stationInfo) {
//                    站点名字的size，用来确定图面中心站点周围的站点哪些隐藏哪个显示
        if(index>=stationInfoArrayList.size()){
            return;
        }
        Point centerPoint = mBaiduMap.getProjection().toScreenLocation(MapUtil.getLatLng(stationInfo.getBdLat(),
                stationInfo.getBdLng()));
        if(centerPoint==null){
            return;
        }
        String name = stationInfo.getName().replaceAll("\n", "");
        int line = TextUtil.getLine(name);
        // The box width counts only the characters of the first line, capped at 7.
        int length = stationInfo.getName().split("\n")[0].length();
        length=Math.min(length,7);
        for (int i = index; i < stationInfoArrayList.size(); i++) {
            StationInfo nextStation = stationInfoArrayList.get(i);
            if (!stationInfo.equals(nextStation)) {
                Point nextPoint = mBaiduMap.getProjection().toScreenLocation(MapUtil.getLatLng(nextStation.getBdLat(),
                        nextStation.getBdLng()));
                if(nextPoint==null){
                    continue;
                }
                // Overlap means within 20 dp per line vertically and 20 dp per character
                // horizontally: a two-line name whose first line has 10 characters gives a box of
                // 40 dp by 140 dp. A station that is already hidden still acts as a reference, so
                // it can hide later ones.
                if (Math.abs(nextPoint.y - centerPoint.y) < ConvertUtils.dp2px(20 * line) && Math.abs(nextPoint.x -
                        centerPoint.x) < ConvertUtils.dp2px(20 * length)) {
                    HLog.i("****检测到站点有碰撞*****" + stationInfo.getName() + "："
                            + nextStation.getName());
                    HLog.i(centerPoint + ":" + nextPoint + " -- " + Math.abs(nextPoint.y -
                            centerPoint.y) + ":" + Math.abs(nextPoint.x - centerPoint.x));
                    // Once hidden, a later check does not show the station again; flags are only
                    // reset to shown on the first station's pass.
                    nextStation.show = false;
                } else if (stationInfo.equals(stationInfoArrayList.get(0))) {
                    //这里要判断只要->true，就要show
                    nextStation.show = true;
                }
            }
        }
    }
}
