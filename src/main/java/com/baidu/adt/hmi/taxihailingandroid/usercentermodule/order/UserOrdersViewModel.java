package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import a.m.p;
import a.m.u;

import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CancelReasonResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;

import java.util.ArrayList;

/**
 * Holds order list and cancel flow state; each live data gets null when its request fails.
 */
public class UserOrdersViewModel extends u {

    public UserOrdersRepository repository;

    public p<ArrayList<OrderDetailResponse.OrderStatusData>> userOrderList = new p<>();
    public p<CancelReasonResponse> cancelReason = new p<>();    // 用于界面展示
    public p<Integer> chooseReason = new p<>();                 // 选择取消原因
    public p<BaseResponse> cancelResult = new p<BaseResponse>();   // 取消订单结果

    public UserOrdersViewModel(UserOrdersRepository respository) {
        this.repository = respository;
        // -1 means no cancel reason is chosen yet.
        chooseReason.a(Integer.valueOf(-1));
    }

    /**
     * 获取Repository层的用户行程数据
     */
    public void getOrderList(int page, int size) {
        repository.getUserOrderList(page, size, userOrderList);
    }

    public void getCancelReason() {
        repository.getCancelReason(cancelReason);
    }

    public void setCancelReason(String orderNo, String reasonCode, String reasonContent) {
        repository.setCancelReason(cancelResult, orderNo, reasonCode, reasonContent);
    }
}
