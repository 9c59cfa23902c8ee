/*
 * Draws start and end station markers on the map from the stations currently held in the view
 * model, keeping at most one marker of each kind. Each marker is paired with the id of the station
 * it shows, so a repeated show call for an unchanged station does nothing, while a changed station
 * replaces the old marker. closeStartAndEnd removes both live markers and forgets their ids.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Overlay;

/**
 * 选择出发地和目的地 - 显示站点
 */
public class StartEndStationManager {

    public BaiduMap mBaiduMap;
    public HailingMainViewModel hailingMainViewModel;
    public HailingMainActivity activity;

    /**
     * Each overlay works with its matching station id: the id is only meaningful while that
     * overlay is on the map and not removed.
     */
    public Overlay endOverLay;
    public Overlay startOverLay;

    public String startStationId;
    public String endStationId;

    /**
     * Loaded once per manager and reused for every marker it draws.
     */
    public BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromAssetWithDpi("icon_station_start.png");
    public BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromAssetWithDpi("icon_station_end.png");

    public StartEndStationManager(HailingMainActivity activity , HailingMainViewModel hailingMainViewModel , BaiduMap mBaiduMap){
        this.activity = activity;
        this.hailingMainViewModel = hailingMainViewModel;
        this.mBaiduMap = mBaiduMap;
    }

    /**
     * 显示出发地,目的地
     */
    public void showStartAndEnd(){
        showStartStation();
        showEndStation();
    }

    public void closeStartAndEnd(){
        // An id is cleared only when its overlay was still live; a stale id left behind is
        // harmless, because the show methods check isRemoved before comparing ids.
        if(startOverLay != null && !startOverLay.isRemoved()){
            startOverLay.remove();
            startStationId = null;
        }
        if(endOverLay != null && !endOverLay.isRemoved()){
            endOverLay.remove();
            endStationId = null;
        }
    }

    /**
     * 显示目的地位置
     */
    public void showEndStation(){
        StationInfo endStationInfo = hailingMainViewModel.getEndStationInfo().getValue();
        // With no station selected the current marker, if any, stays as it is.
        if(endStationInfo == null){
            return;
        }

        if(endOverLay != null && !endOverLay.isRemoved()){
            // Same station already shown on a live marker, so redrawing is skipped.
            if(endStationInfo.getId().equals(endStationId)){
                //已经显示了
                return;

            }
            endOverLay.remove();
        }
        endStationId = endStationInfo.getId();
        // The id is stored before the new overlay so both always describe the same station.
        endOverLay = MapUtil.addStation(activity , mBaiduMap , endStationInfo , endBitmap );

    }

    /**
     * 显示出发地位置
     */
    public void showStartStation(){
        StationInfo startStationInfo = hailingMainViewModel.getStartStationInfo().getValue();
        if(startStationInfo == null){
            return;
        }

        if(startOverLay != null && !startOverLay.isRemoved()){
            // Same duplicate check as for the end station, keyed on the start station id.
            if(startStationInfo.getId().equals(startStationId)){
                return;
            }
            startOverLay.remove();
        }
        startStationId = startStationInfo.getId();
        startOverLay = MapUtil.addStation(activity , mBaiduMap , startStationInfo  , startBitmap );

    }

}
