/*
 * Extends the hailing main view model with one LiveData for a single order's data. reqOrderInfo
 * fills it through the shared repository's reqOrderDetail, and OrderDetailActivity observes it.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import androidx.lifecycle.MutableLiveData;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainRepository;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainViewModel;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;

public class OrderDetailModel extends HailingMainViewModel {
    public MutableLiveData<OrderDetailResponse.OrderStatusData>  orderInfo = new MutableLiveData<>();

    public OrderDetailModel(HailingMainRepository repository) {
        super(repository);
    }

    public MutableLiveData<OrderDetailResponse.OrderStatusData> getOrderInfo() {
        return orderInfo;
    }

    /**
     * The result arrives asynchronously in orderInfo, so callers observe getOrderInfo instead of
     * reading a return value.
     */
    public void reqOrderInfo(String orderNo){
        repository.reqOrderDetail(orderNo, orderInfo);
    }
}
