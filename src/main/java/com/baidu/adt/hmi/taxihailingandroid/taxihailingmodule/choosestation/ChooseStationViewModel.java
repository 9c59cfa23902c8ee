package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation;

import a.m.BaseViewModel;
import a.m.LiveValue;

import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.EtaData;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;

import java.util.ArrayList;

/**
 * Holds one LiveValue per request; each request overwrites its value, so a later response replaces
 * an earlier one whatever order they were sent in.
 */
public class ChooseStationViewModel extends BaseViewModel {

    public ChooseStationRepository repository;

    public LiveValue<ArrayList<StationInfo>> stationInfo = new LiveValue<>();

    public LiveValue<StationInfo> chooseStation = new LiveValue<>();

    public LiveValue<ArrayList<String>> openCityList = new LiveValue<>();

    public LiveValue<EtaData> etaData = new LiveValue<>();

    public ChooseStationViewModel(ChooseStationRepository repository) {
        this.repository = repository;
    }

    public LiveValue<EtaData> getEtaData() {
        return etaData;
    }

    public LiveValue<ArrayList<String>> getOpenCityList() {
        return openCityList;
    }

    public LiveValue<ArrayList<StationInfo>> getStationInfo() {
        return stationInfo;
    }

    /**
     * 获取常用站点
     */
    public void reqEndInfo(String cityCode, StationInfo point) {
        // Both reqEndInfo and reqStartInfo write into the same stationInfo value, so observers
        // cannot tell which request a list came from.
        repository.getStation(cityCode, point.getBdLat(), point.getBdLng(), point.getId(), stationInfo);
    }

    public void reqEta(String startLng, String startLat, String endLng, String endLat) {
        repository.getEta(startLng, startLat, endLng, endLat, etaData);
    }

    public void reqOpenCityList() {
        repository.getOperateCityList(openCityList);
    }

    /**
     * 获取常用站点
     */
    public void reqStartInfo(String cityCode, String lat, String lng) {
        // An empty eltId is sent when no start station is known yet.
        repository.getStation(cityCode, lat, lng, "", stationInfo);
    }
}
