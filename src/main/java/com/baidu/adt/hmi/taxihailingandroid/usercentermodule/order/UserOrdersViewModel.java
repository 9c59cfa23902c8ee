/*
 * Holds the LiveData for the trip list and for order cancellation, and forwards each request to
 * UserOrdersRepository, which posts results into these fields. UserOrdersActivity observes
 * userOrderList, where a null value means the request failed.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CancelReasonResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;

import java.util.ArrayList;

public class UserOrdersViewModel extends ViewModel {

    public UserOrdersRepository repository;

    public MutableLiveData<ArrayList<OrderDetailResponse.OrderStatusData>> userOrderList = new MutableLiveData<>();
    public MutableLiveData<CancelReasonResponse> cancelReason = new MutableLiveData<>();    // 用于界面展示
    public MutableLiveData<Integer> chooseReason = new MutableLiveData<>();                 // 选择取消原因
    public MutableLiveData<BaseResponse> cancelResult = new MutableLiveData<BaseResponse>();   // 取消订单结果

    public UserOrdersViewModel(UserOrdersRepository respository) {
        this.repository = respository;
        // The initial -1 is posted rather than set, so it appears only after the main thread runs
        // the post.
        chooseReason.postValue(Integer.valueOf(-1));
    }

    /**
     * 获取Repository层的用户行程数据
     */
    public void getOrderList(int page, int size) {
        // Every page shares one LiveData, so the observer cannot tell which page a value belongs
        // to and relies on the activity's page field.
        repository.getUserOrderList(page, size, userOrderList);
    }

    public void getCancelReason() {
        repository.getCancelReason(cancelReason);
    }

    public void setCancelReason(String orderNo, String reasonCode, String reasonContent) {
        repository.setCancelReason(cancelResult, orderNo, reasonCode, reasonContent);
    }
}
