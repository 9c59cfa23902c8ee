/*
 * Wraps three backend requests made through NetManager's service and reports each outcome by
 * writing into a MutableLiveData that the caller passes in, so the repository keeps no result
 * state of its own. Every request is composed with the shared scheduler transformer before
 * subscribing. A missing response body or any error is reported as a null value rather than
 * thrown, so observers must treat null as failure. A single lazily created instance is shared
 * through getInstance.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation;

import androidx.lifecycle.MutableLiveData;

import android.annotation.SuppressLint;

import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.SchedulerProvider;
import com.baidu.adt.hmi.taxihailingandroid.network.response.PlanningPathResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.EtaData;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;

import java.util.ArrayList;

@SuppressLint("CheckResult")
public class ChooseStationRepository {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object; the second null check inside the lock stops two threads from each creating one.
     */
    public static volatile ChooseStationRepository instance;

    public static ChooseStationRepository getInstance() {
        if (instance == null) {
            synchronized (ChooseStationRepository.class) {
                if (instance == null) {
                    instance = new ChooseStationRepository();
                }
            }
        }
        return instance;
    }

    //获取起点和终点的距离时间
    public void getEta(String startLng, String startLat, String endLng, String endLat,
                       MutableLiveData<EtaData> etaResult) {
        // The service is called with latitude first, the reverse of this method's parameter order;
        // the result is delivered with postValue, which may be called from any thread.
        NetManager.getService().getPlanningPath(startLat, startLng, endLat, endLng)
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(planningPathResponse -> {
                    if (planningPathResponse != null && planningPathResponse.getData() != null) {
                        PlanningPathResponse.Data data = planningPathResponse.getData();
                        etaResult.postValue(new EtaData(data.getDistance(), data.getDuration(), endLat, endLng));
                    } else {
                        etaResult.postValue(null);
                    }
                }, throwable -> etaResult.postValue(null));
    }

    public void getOperateCityList(MutableLiveData<ArrayList<String>> cityListResult) {
        NetManager.getService().getOpenCity()
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (response != null && response.getData() != null) {
                        cityListResult.setValue(response.getData());
                    } else {
                        cityListResult.setValue(null);
                    }
                }, throwable -> cityListResult.setValue(null));
    }


    public void getStation(String cityId, String lat, String lng, String eltId,
                           MutableLiveData<ArrayList<StationInfo>> stationResult) {
        NetManager.getService().getStationInfo(cityId, lat, lng, eltId, NetManager.getChannel())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (response != null && response.getData() != null) {
                        // The station list is copied into a new ArrayList before it is published.
                        stationResult.setValue(new ArrayList<>(response.getData().getStations()));
                    } else {
                        stationResult.setValue(null);
                    }
                }, throwable -> stationResult.setValue(null));
    }
}
