/*
 * Parses the RestService.getOrderCarInfo reply, which looks up one order by order_no, into a
 * single OrderStatusData. Every field is a String, including statusCode and isOpenEvaluate, so
 * callers compare text rather than numbers. The accessors read and write the public fields
 * directly, and the two toString methods nest for logging.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

public class OrderCarInfoResponse extends BaseResponse {
    public OrderStatusData data;

    public OrderStatusData getData() {
        return data;
    }

    public void setData(OrderStatusData data) {
        this.data = data;
    }

    /**
     * Prints the label OrderDetailResponse{ followed by data, which delegates to
     * OrderStatusData.toString. A missing data prints data=null.
     */
    @Override
    public String toString() {
        return "OrderDetailResponse{" +
                "data=" + data +
                '}';
    }

    public static class OrderStatusData {
        @SerializedName("order_no")
        public String orderNo;
        /**
         * Kept as a String, so a status of 2 arrives as "2" and must be compared as text.
         */
        @SerializedName("status_code")
        public String statusCode;
        @SerializedName("car_plate")
        public String carPlate;
        @SerializedName("driver_phone")
        public String driverPhone;
        @SerializedName("is_open_evaluate")
        public String isOpenEvaluate;

        public String getCarPlate() {
            return carPlate;
        }

        public String getDriverPhone() {
            return driverPhone;
        }

        public String getIsOpenEvaluate() {
            return isOpenEvaluate;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public void setCarPlate(String carPlate) {
            this.carPlate = carPlate;
        }

        public void setDriverPhone(String driverPhone) {
            this.driverPhone = driverPhone;
        }

        public void setIsOpenEvaluate(String isOpenEvaluate) {
            this.isOpenEvaluate = isOpenEvaluate;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Lists all five fields in single quotes. With orderNo A1, statusCode 2 and the rest
         * unset, it yields OrderStatusData{orderNo='A1', statusCode='2', carPlate='null',
         * driverPhone='null', isOpenEvaluate='null'}.
         */
        @Override
        public String toString() {
            return "OrderStatusData{" +
                    "orderNo='" + orderNo + '\'' +
                    ", statusCode='" + statusCode + '\'' +
                    ", carPlate='" + carPlate + '\'' +
                    ", driverPhone='" + driverPhone + '\'' +
                    ", isOpenEvaluate='" + isOpenEvaluate + '\'' +
                    '}';
        }
    }
}
