/*
 * Gson model of the order-submit reply. Gson fills data.orderNo from order_no, and the setters let
 * code set the same values.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response for submitOrder: the number of the order created.
 */
public class TaxiOrderInfoResponse extends BaseResponse {
    /**
     * Matched by field name, as it has no annotation; it is null if the reply lacks it.
     */
    public OrderData data;

    public OrderData getData() {
        return data;
    }

    public void setData(OrderData data) {
        this.data = data;
    }

    public static class OrderData {
        @SerializedName("order_no")
        public String orderNo;

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }
    }
}
