/*
 * Wraps a list of the user's orders. Each entry in "order_info_list" is parsed as an
 * `OrderDetailResponse.OrderStatusData`, so the same field keys and `Parcelable` support apply to
 * every element. A separate "total_counts" integer comes alongside the list.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserOrderInfoResponse extends BaseResponse {

    public UserOrdersData data;

    public UserOrdersData getData() {
        return data;
    }

    public void setData(UserOrdersData mData) {
        this.data = mData;
    }

    @Override
    public String toString() {
        // Calls `data.toString()` directly, so `data` must be set before this is used.
        return "LoginResponse{" +
                "data=" + data.toString() +
                '}';
    }
    public static class UserOrdersData {
        @SerializedName("order_info_list")
        public ArrayList<OrderDetailResponse.OrderStatusData> orderInfoList;
        /**
         * Taken from the server as sent and not derived from the list, so it need not equal
         * `orderInfoList.size()`. A missing key leaves 0.
         */
        @SerializedName("total_counts")
        public int totalCount;

        public ArrayList<OrderDetailResponse.OrderStatusData> getOrderInfoList() {
            return orderInfoList;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setOrderInfoList(ArrayList<OrderDetailResponse.OrderStatusData> orderInfoList) {
            this.orderInfoList = orderInfoList;
        }

        public void setTotalCount(int totalCounts) {
            this.totalCount = totalCounts;
        }
    }

}
