package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

import a.m.p;
import a.m.u;

import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableAreaResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableTimeResponse;

import java.util.ArrayList;

/**
 * Exposes service-center state as holders that the repository fills; the setters and request
 * methods only forward to it.
 */
public class ServiceCenterViewModel extends u {

    public ServiceCenterRepository repository;
    public p<FAQModel> faqLiveData = new p<>();
    public p<ArrayList<AvailableTimeResponse.Period>> availableTime = new p<>();
    public p<ArrayList<String>> cityList = new p<>();
    public p<ArrayList<AvailableAreaResponse.AreaData>> areaInfo = new p<>();
    public p<Boolean> currentIsOp = new p<>();
    /**
     * city has no setter here; callers write to the public field directly.
     */
    public p<String> city = new p<>();
    public p<CancelResult> cancelResult = new p<>();

    public ServiceCenterViewModel(ServiceCenterRepository repository) {
        this.repository = repository;
    }

    public void cancelUser() {
        repository.cancelUser(cancelResult);
    }

    public p<ArrayList<String>> getCityList() {
        return cityList;
    }

    public void setCitys(ArrayList<String> cityList) {
        this.cityList.b(cityList);
    }

    public p<ArrayList<AvailableTimeResponse.Period>> getAvailableTime() {
        return availableTime;
    }

    public void setTime(ArrayList<AvailableTimeResponse.Period> availableTime) {
        this.availableTime.b(availableTime);
    }

    public p<FAQModel> getFaqLiveData() {
        return faqLiveData;
    }

    public p<ArrayList<AvailableAreaResponse.AreaData>> getAreaInfo() {
        return areaInfo;
    }

    public p<Boolean> getCurrentIsOp() {
        return currentIsOp;
    }

    public void loadFaq() {
        repository.loadFAQ(faqLiveData);
    }

    public void reqAvailableTime(String cityId) {
        repository.getAvailableTime(cityId, availableTime);
    }

    public void isCurrentCityOpen(String city) {
        // Reads the current value of cityList at call time, so setCitys must have run first for
        // the check to see the real list.
        repository.currentCityIsOpen(city, cityList.a(), currentIsOp);
    }

    public p<String> getCity() {
        return city;
    }

    public void reqOpArea(String city) {
        repository.getAvailableAreas(city, areaInfo);
    }

    public p<CancelResult> getCancelResult() {
        return cancelResult;
    }
}
