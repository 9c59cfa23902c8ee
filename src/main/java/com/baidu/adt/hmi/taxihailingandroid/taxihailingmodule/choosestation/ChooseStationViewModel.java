/*
 * Exposes station, open-city and travel-estimate results to the UI by handing its own LiveData
 * holders to the repository, which fills them asynchronously; the request methods return at once,
 * and callers observe the getters for results.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.EtaData;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;

import java.util.ArrayList;

/**
 * Holds one MutableLiveData per request; each request overwrites its value, so a later response
 * replaces an earlier one whatever order they were sent in.
 */
public class ChooseStationViewModel extends ViewModel {

    public ChooseStationRepository repository;

    public MutableLiveData<ArrayList<StationInfo>> stationInfo = new MutableLiveData<>();

    public MutableLiveData<StationInfo> chooseStation = new MutableLiveData<>();

    public MutableLiveData<ArrayList<String>> openCityList = new MutableLiveData<>();

    public MutableLiveData<EtaData> etaData = new MutableLiveData<>();

    public ChooseStationViewModel(ChooseStationRepository repository) {
        this.repository = repository;
    }

    public MutableLiveData<EtaData> getEtaData() {
        return etaData;
    }

    public MutableLiveData<ArrayList<String>> getOpenCityList() {
        return openCityList;
    }

    public MutableLiveData<ArrayList<StationInfo>> getStationInfo() {
        return stationInfo;
    }

    /**
     * 获取常用站点
     */
    public void reqEndInfo(String cityCode, StationInfo point) {
        // Searches around the given station's coordinates and passes its id, writing into the same
        // stationInfo holder as reqStartInfo, so observers see whichever response arrives last.
        repository.getStation(cityCode, point.getBdLat(), point.getBdLng(), point.getId(), stationInfo);
    }

    public void reqEta(String startLng, String startLat, String endLng, String endLat) {
        // Arguments are forwarded in longitude-then-latitude order, matching the repository
        // signature.
        repository.getEta(startLng, startLat, endLng, endLat, etaData);
    }

    public void reqOpenCityList() {
        repository.getOperateCityList(openCityList);
    }

    /**
     * 获取常用站点
     */
    public void reqStartInfo(String cityCode, String lat, String lng) {
        // Searches around a raw coordinate with an empty station id instead of one taken from a
        // StationInfo.
        repository.getStation(cityCode, lat, lng, "", stationInfo);
    }
}
