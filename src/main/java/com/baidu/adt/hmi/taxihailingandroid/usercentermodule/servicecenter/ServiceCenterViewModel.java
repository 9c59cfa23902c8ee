/*
 * Holds one LiveData per service-center result and forwards each request to the repository along
 * with the LiveData that should receive the answer. The screen only has to observe these fields,
 * and the repository writes null into them when a request fails.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableAreaResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableTimeResponse;

import java.util.ArrayList;

public class ServiceCenterViewModel extends ViewModel {

    /**
     * The shared singleton, supplied by ServiceCenterViewModelFactory.
     */
    public ServiceCenterRepository repository;
    public MutableLiveData<FAQModel> faqLiveData = new MutableLiveData<>();
    public MutableLiveData<ArrayList<AvailableTimeResponse.Period>> availableTime = new MutableLiveData<>();
    /**
     * Filled by setCitys; isCurrentCityOpen reads its current value, so the list must be set
     * first.
     */
    public MutableLiveData<ArrayList<String>> cityList = new MutableLiveData<>();
    public MutableLiveData<ArrayList<AvailableAreaResponse.AreaData>> areaInfo = new MutableLiveData<>();
    public MutableLiveData<Boolean> currentIsOp = new MutableLiveData<>();
    /**
     * Only exposed through getCity; nothing in this class writes to it.
     */
    public MutableLiveData<String> city = new MutableLiveData<>();
    public MutableLiveData<CancelResult> cancelResult = new MutableLiveData<>();

    public ServiceCenterViewModel(ServiceCenterRepository repository) {
        this.repository = repository;
    }

    public void cancelUser() {
        repository.cancelUser(cancelResult);
    }

    public MutableLiveData<ArrayList<String>> getCityList() {
        return cityList;
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void setCitys(ArrayList<String> cityList) {
        this.cityList.setValue(cityList);
    }

    public MutableLiveData<ArrayList<AvailableTimeResponse.Period>> getAvailableTime() {
        return availableTime;
    }

    /**
     * Also uses setValue and needs the main thread.
     */
    public void setTime(ArrayList<AvailableTimeResponse.Period> availableTime) {
        this.availableTime.setValue(availableTime);
    }

    public MutableLiveData<FAQModel> getFaqLiveData() {
        return faqLiveData;
    }

    public MutableLiveData<ArrayList<AvailableAreaResponse.AreaData>> getAreaInfo() {
        return areaInfo;
    }

    public MutableLiveData<Boolean> getCurrentIsOp() {
        return currentIsOp;
    }

    public void loadFaq() {
        repository.loadFAQ(faqLiveData);
    }

    public void reqAvailableTime(String cityId) {
        repository.getAvailableTime(cityId, availableTime);
    }

    public void isCurrentCityOpen(String city) {
        // Passes the list as it stands at call time; a later setCitys does not redo this check.
        repository.currentCityIsOpen(city, cityList.getValue(), currentIsOp);
    }

    public MutableLiveData<String> getCity() {
        return city;
    }

    /**
     * Results land in areaInfo; a rejected response leaves its old value in place.
     */
    public void reqOpArea(String city) {
        repository.getAvailableAreas(city, areaInfo);
    }

    public MutableLiveData<CancelResult> getCancelResult() {
        return cancelResult;
    }
}
