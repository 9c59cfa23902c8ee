/*
 * Backs the service-center screens. Each public method starts one piece of work and writes its
 * result into a LiveData the caller passes in: cancelling the account, fetching operating areas or
 * time slots, checking a city against a list, or loading the FAQ bundled in the app. Network calls
 * go through the shared service and the shared scheduler transformer. A null written to a LiveData
 * marks a failed request, so observers must handle null. The single instance keeps no per-call
 * state.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

import androidx.lifecycle.MutableLiveData;

import android.annotation.SuppressLint;

import io.reactivex.Observable;

import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.SchedulerProvider;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableAreaResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableTimeResponse;
import com.baidu.adt.hmi.taxihailingandroid.utils.NetUtils;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.blankj.utilcode.util.GsonUtils;

import java.util.ArrayList;

public class ServiceCenterRepository {

    /**
     * Created lazily by getInstance; volatile so the double-checked lock sees a fully built
     * object.
     */
    public static volatile ServiceCenterRepository instance;

    public static ServiceCenterRepository getInstance() {
        if (instance == null) {
            synchronized (ServiceCenterRepository.class) {
                if (instance == null) {
                    instance = new ServiceCenterRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 注销用户
     */
    @SuppressLint("CheckResult")
    public void cancelUser(MutableLiveData<CancelResult> cancelResultLiveData) {
        // Wraps the response code and message in a CancelResult; a request error sets null
        // instead.
        NetManager.getService().cancelUser()
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(baseResponse -> {
                    cancelResultLiveData
                            .setValue(new CancelResult(baseResponse.getCode(), baseResponse.getMsg()));
                }, Throwable -> {
                    cancelResultLiveData.setValue(null);
                });
    }

    /**
     * 判断是否为合作城市
     */
    public void currentCityIsOpen(String city, ArrayList<String> cityList,
            MutableLiveData<Boolean> currentIsOpLiveData) {
        // Runs synchronously, and the answer depends only on the city list the caller already
        // holds.
        currentIsOpLiveData.setValue(Util.isInCity(cityList, city));
    }

    /**
     * 获取运营区域
     */
    @SuppressLint("CheckResult")
    public void getAvailableAreas(String city, MutableLiveData<ArrayList<AvailableAreaResponse.AreaData>> regionLiveDate) {
        // When NetUtils.checkResp rejects the response nothing is posted, so observers keep their
        // previous value; only a thrown error posts null and shows the error.
        NetManager.getService().getAvailableAreas("", city, NetManager.getChannel())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        response -> {
                            if (NetUtils.checkResp(response)) {
                                regionLiveDate.postValue(response.getData().getAreas());
                            }
                        },
                        Throwable -> {
                            regionLiveDate.postValue(null);
                            Util.showError(Throwable);
                        });
    }

    /**
     * 获取可用时间段
     */
    @SuppressLint("CheckResult")
    public void getAvailableTime(String cityId,
            MutableLiveData<ArrayList<AvailableTimeResponse.Period>> regionLiveData) {
        NetManager.getService().availableTime(cityId)
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    // Posts the period list only when both the result and its data are present;
                    // otherwise the LiveData is left unchanged.
                    if (null != result && null != result.getData()) {
                        regionLiveData.postValue(result.getData().getAvailablePeriod());
                    }
                }, throwable -> {
                    regionLiveData.postValue(null);
                });
    }

    /**
     * 获取服务FQA
     */
    @SuppressLint("CheckResult")
    public void loadFAQ(MutableLiveData<FAQModel> faqLiveData) {
        // Reads and parses doc/faq.json on the io scheduler, then delivers on the ui scheduler; a
        // failure in reading, Gson parsing or parse() reaches the error callback, which posts
        // null.
        Observable.<FAQModel>create(
                emitter -> {
                    try {
                        FAQModel model = GsonUtils
                                .fromJson(Util.readAsset("doc/faq.json"), FAQModel.class);
                        model.parse();
                        emitter.onNext(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                }).subscribeOn(SchedulerProvider.getInstance().io())
                .observeOn(SchedulerProvider.getInstance().ui())
                .subscribe(faqLiveData::postValue, throwable -> faqLiveData.postValue(null));
    }


}
