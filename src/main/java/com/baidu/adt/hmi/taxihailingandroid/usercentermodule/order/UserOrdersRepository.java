/*
 * A process-wide singleton that sends the order-list and cancellation requests through the
 * NetManager services. Each method applies the shared scheduler transformer and posts its outcome
 * into a LiveData passed in by the view model, so callers observe results instead of receiving
 * return values. A failed request posts null, which the observers treat as an error. The returned
 * subscriptions are discarded, and the CheckResult lint warning for that is suppressed at class
 * level.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import androidx.lifecycle.MutableLiveData;

import android.annotation.SuppressLint;

import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.SchedulerProvider;
import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CancelReasonResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;
import com.baidu.adt.hmi.taxihailingandroid.utils.NetUtils;

import java.util.ArrayList;

@SuppressLint("CheckResult")
public class UserOrdersRepository {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile UserOrdersRepository instance;

    public static UserOrdersRepository getInstance() {
        if (instance == null) {
            synchronized (UserOrdersRepository.class) {
                if (instance == null) {
                    instance = new UserOrdersRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户行程订单列表数据
     */
    public void getUserOrderList(int page, int size, MutableLiveData<ArrayList<OrderDetailResponse.OrderStatusData>> liveData) {
        // Each call fetches one page of up to size rows; the fixed time string is sent unchanged
        // as the third parameter.
        NetManager.getService().getOrderList(page, size, "2020-01-01 10:00")
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response-> {
                    // A null response posts nothing, so the list observer is not called for this
                    // request.
                    if(null==response){
                        return;
                    }
                    // postValue hands the list over to the main thread, where the observer runs.
                    liveData.postValue(response.getData().getOrderInfoList());
                }, throwable -> liveData.postValue(null));
    }

    /**
     * 获取取消原因列表
     */
    public void getCancelReason(MutableLiveData<CancelReasonResponse> liveData) {
        NetManager.getOpService().cancelMsgs()
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response-> {
                    // If checkResp throws inside the success lambda, RxJava routes the exception
                    // to the error handler, which posts null.
                    NetUtils.checkResp(response);
                    liveData.postValue(response);
                }, throwable -> liveData.postValue(null));
    }

    /**
     * 设置取消原因
     */
    public void setCancelReason(MutableLiveData<BaseResponse> liveData, String orderNo, String reasonCode,
                                String reasonContent) {
        NetManager.getService().cancelOrder(orderNo, reasonCode, reasonContent)
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response-> {
                    // As with the reasons list, null in the caller's LiveData means the request
                    // failed or the response check threw.
                    NetUtils.checkResp(response);
                    liveData.postValue(response);
                }, throwable -> liveData.postValue(null));
    }

}
