/*
 * Models the response for a single order. Gson fills a `data` payload of type `OrderStatusData`
 * from snake_case keys, and the outer class adds two checks on that payload. `checkTimeout`
 * combines the status code with the booking time and the current clock, while `isOrderEnd` looks
 * only at the status code. `OrderStatusData` also implements Android's `Parcelable`, so it can
 * travel in a `Parcel`. It is the element type of the order list in `UserOrderInfoResponse`, so
 * changes to its fields or keys affect both responses.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于描述订单状态的返回数据类
 */
public class OrderDetailResponse extends BaseResponse {

    public OrderStatusData data;

    /**判断订单超时
     * 超过十分钟未接就是超时
     */
    public boolean checkTimeout() {
        // Only status codes "5" and "10" can time out; every other code falls through to false.
        // `getData()` is called here, outside the try, so `data` must be set before this method
        // runs.
        if ("5".equals(getData().getStatusCode()) ||
                "10".equals(getData().getStatusCode())) {
            try {
                // A null or badly formatted booking time makes `parse` throw, which lands in the
                // catch below and yields false.
                final String bookingTime = getData().getBookingTime();
                // The pattern must match the server's `booking_time` text exactly. Parsing uses
                // the device's default time zone, so the comparison is only right if the server
                // writes times in that same zone.
                final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final Date dBookingTime = format.parse(bookingTime);
                final long now = System.currentTimeMillis();
                // The limit is 10 * 60 * 1000 = 600000 ms. Booked at 12:00:00 and checked at
                // 12:10:01 gives 601000 > 600000, so true. Checked at exactly 12:10:00 gives
                // 600000, which is not greater, so false.
                return now - dBookingTime.getTime() > 10 * 60 * 1000;
            } catch (Exception e){
                // Parse failures are only logged; the method then returns false, so an unreadable
                // time never counts as a timeout.
                e.printStackTrace();
            }
        }
        // Reached for non-timeout statuses, for orders within ten minutes of booking, and after
        // any exception.
        return false;
    }

    public OrderStatusData getData() {
        return data;
    }

    public void setData(OrderStatusData mData) {
        this.data = mData;
    }

    /**
     * True when there is no payload or the status code is one of "45", "50", "60" or "70". Any
     * other code, including a null code, means the order is still open. Codes are compared as
     * strings, so "045" would not match.
     */
    public boolean isOrderEnd() {
        return data == null
                || "45".equals(this.data.statusCode)
                || "50".equals(this.data.statusCode)
                || "60".equals(this.data.statusCode)
                || "70".equals(this.data.statusCode);
    }

    /**
     * Holds one order's fields, all kept as raw strings except `isFirst`. Gson fills it from the
     * response JSON, and Android can rebuild it from a `Parcel` through `CREATOR`.
     */
    public static class OrderStatusData implements Parcelable {
        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        /**
         * Sent as an int flag. A missing key leaves the default 0.
         */
        @SerializedName("is_first_finish_order")
        public int isFirst;
        /**
         * Only the value 1 counts as true; 0, 2 or any other number gives false.
         */
        public boolean isFirst() {
            return isFirst==1;
        }
        @SerializedName("tip_code")
        public String tipCode;
        public String getTipCode() {
            return tipCode;
        }
        public void setTipCode(String tipCode) {
            this.tipCode = tipCode;
        }
        @SerializedName("order_no")
        public String orderNo;
        @SerializedName("booking_user_phone")
        public String bookingUserPhone;
        /**
         * Read by `checkTimeout` and `isOrderEnd` in the outer class, which compare it against
         * fixed string codes.
         */
        @SerializedName("status_code")
        public String statusCode;
        @SerializedName("car_plate")
        public String carPlate;
        @SerializedName("rider_name")
        public String riderName;
        @SerializedName("rider_phone")
        public String riderPhone;
        @SerializedName("booking_start_addr")
        public String bookingStartAddr;
        @SerializedName("booking_start_point_lat")
        public String bookingStartPointLat;
        @SerializedName("booking_start_point_lng")
        public String bookingStartPointLng;
        @SerializedName("booking_end_addr")
        public String bookingEndAddr;
        @SerializedName("booking_end_point_lat")
        public String bookingEndPointLat;
        @SerializedName("booking_end_point_lng")
        public String bookingEndPointLng;
        @SerializedName("booking_cur_addr")
        public String bookingCurAddr;
        @SerializedName("booking_cur_point_lat")
        public String bookingCurPointLat;
        @SerializedName("booking_cur_point_lng")
        public String bookingCurPointLng;
        @SerializedName("car_model")
        public String carModel;
        @SerializedName("driver_phone")
        public String driverPhone;
        /**
         * Must be in "yyyy-MM-dd HH:mm:ss" form for `checkTimeout` to parse it.
         */
        @SerializedName("booking_time")
        public String bookingTime;
        @SerializedName("evaluate_score")
        public String evaluateScore;
        @SerializedName("evaluate_tag")
        public String evaluateTag;
        @SerializedName("is_open_evaluate")
        public String isOpenEvaluate;
        @SerializedName("city_id")
        public String cityId;
        @SerializedName("city_name")
        public String cityName;

        public String km;
        @SerializedName("left_time")
        public String leftTime;
        @SerializedName("bd_lat")
        public String bdLat;
        @SerializedName("bd_lng")
        public String bdLng;
        @SerializedName("pos_report_time")
        public String posReportTime;
        @SerializedName("passenger_num")
        public String passengerNum;
        @SerializedName("start_station_id")
        public String startStationId;
        @SerializedName("end_station_id")
        public String endStationId;
        /**
         * Also unannotated, so it is read from the key "status". It is a separate field from
         * `statusCode`, and neither end check looks at it.
         */
        public String status;
        @SerializedName("price")
        public String price;

        public String getStatus() {
            return status;
        }

        public String getStartStationId() {
            return startStationId;
        }

        public String getEndStationId() {
            return endStationId;
        }

        public String getPrice() {
            return price;
        }

        public String getIsOpenEvaluate() {
            return isOpenEvaluate;
        }

        public String getEvaluateScore() {
            return evaluateScore;
        }

        public String getEvaluateTag() {
            return evaluateTag;
        }

        public String getKm() {
            return km;
        }

        public String getLeftTime() {
            return leftTime;
        }

        public String getBdLat() {
            return bdLat;
        }

        public String getBdLng() {
            return bdLng;
        }

        public String getPosReportTime() {
            return posReportTime;
        }

        public void setBookingUserPhone(String bookingUserPhone) {
            this.bookingUserPhone = bookingUserPhone;
        }

        public String getBookingUserPhone() {
            return bookingUserPhone;
        }

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getDriverPhone() {
            return driverPhone;
        }

        public void setDriverPhone(String driverPhone) {
            this.driverPhone = driverPhone;
        }

        public String getRiderPhone() {
            return riderPhone;
        }

        public void setRiderPhone(String riderPhone) {
            this.riderPhone = riderPhone;
        }

        public String getRiderName() {
            return riderName;
        }

        public void setRiderName(String riderName) {
            this.riderName = riderName;
        }

        public String getCarPlate() {
            return carPlate;
        }

        public void setCarPlate(String carPlate) {
            this.carPlate = carPlate;
        }

        public String getCarModel() {
            return carModel;
        }

        public void setCarModel(String carModel) {
            this.carModel = carModel;
        }

        public String getBookingTime() {
            return bookingTime;
        }

        public void setBookingTime(String bookingTime) {
            this.bookingTime = bookingTime;
        }

        public String getBookingStartAddr() {
            return bookingStartAddr;
        }

        public void setBookingStartAddr(String bookingStartAddr) {
            this.bookingStartAddr = bookingStartAddr;
        }

        public String getBookingStartPointLat() {
            return bookingStartPointLat;
        }

        public void setBookingStartPointLat(String bookingStartPointLat) {
            this.bookingStartPointLat = bookingStartPointLat;
        }

        public String getBookingStartPointLng() {
            return bookingStartPointLng;
        }

        public void setBookingStartPointLng(String bookingStartPointLng) {
            this.bookingStartPointLng = bookingStartPointLng;
        }

        public String getBookingEndAddr() {
            return bookingEndAddr;
        }

        public void setBookingEndAddr(String bookingEndAddr) {
            this.bookingEndAddr = bookingEndAddr;
        }

        public String getBookingEndPointLat() {
            return bookingEndPointLat;
        }

        public void setBookingEndPointLat(String bookingEndPointLat) {
            this.bookingEndPointLat = bookingEndPointLat;
        }

        public String getBookingEndPointLng() {
            return bookingEndPointLng;
        }

        public void setBookingEndPointLng(String bookingEndPointLng) {
            this.bookingEndPointLng = bookingEndPointLng;
        }

        public String getBookingCurAddr() {
            return bookingCurAddr;
        }

        public void setBookingCurAddr(String bookingCurAddr) {
            this.bookingCurAddr = bookingCurAddr;
        }

        public String getBookingCurPointLat() {
            return bookingCurPointLat;
        }

        public void setBookingCurPointLat(String bookingCurPointLat) {
            this.bookingCurPointLat = bookingCurPointLat;
        }

        public String getBookingCurPointLng() {
            return bookingCurPointLng;
        }

        public void setBookingCurPointLng(String bookingCurPointLng) {
            this.bookingCurPointLng = bookingCurPointLng;
        }

        public void setIsOpenEvaluate(String isOpenEvaluate) {
            this.isOpenEvaluate = isOpenEvaluate;
        }

        public void setEvaluateScore(String evaluateScore) {
            this.evaluateScore = evaluateScore;
        }

        public void setEvaluateTag(String evaluateTag) {
            this.evaluateTag = evaluateTag;
        }

        public void setKm(String km) {
            this.km = km;
        }

        public void setLeftTime(String leftTime) {
            this.leftTime = leftTime;
        }

        public void setBdLat(String bdLat) {
            this.bdLat = bdLat;
        }

        public void setBdLng(String bdLng) {
            this.bdLng = bdLng;
        }

        public void setPosReportTime(String posReportTime) {
            this.posReportTime = posReportTime;
        }

        public String getPassengerNum() {
            return passengerNum;
        }

        public void setPassengerNum(String passengerNum) {
            this.passengerNum = passengerNum;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setStartStationId(String startStationId) {
            this.startStationId = startStationId;
        }

        public void setEndStationId(String endStationId) {
            this.endStationId = endStationId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Android's `Parcelable` contract requires this static `CREATOR`. `createFromParcel`
         * delegates to the `Parcel` constructor below.
         */
        public static final Creator<OrderStatusData> CREATOR = new Creator<OrderStatusData>() {
            @Override
            public OrderStatusData createFromParcel(Parcel in) {
                return new OrderStatusData(in);
            }

            @Override
            public OrderStatusData[] newArray(int size) {
                return new OrderStatusData[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each field is written as a string in a fixed order, and the `Parcel` constructor
            // reads them back in exactly that order. Adding, removing or reordering a line here
            // without the same change there shifts every later field into the wrong slot.
            dest.writeString(this.tipCode);
            dest.writeString(this.orderNo);
            dest.writeString(this.statusCode);
            dest.writeString(this.carPlate);
            dest.writeString(this.carModel);
            dest.writeString(this.driverPhone);
            dest.writeString(this.isOpenEvaluate);
            dest.writeString(this.bookingTime);
            dest.writeString(this.cityId);
            dest.writeString(this.cityName);
            dest.writeString(this.bookingUserPhone);
            dest.writeString(this.riderName);
            dest.writeString(this.riderPhone);
            dest.writeString(this.bookingStartAddr);
            dest.writeString(this.bookingStartPointLat);
            dest.writeString(this.bookingStartPointLng);
            dest.writeString(this.bookingEndAddr);
            dest.writeString(this.bookingEndPointLat);
            dest.writeString(this.bookingEndPointLng);
            dest.writeString(this.bookingCurAddr);
            dest.writeString(this.bookingCurPointLat);
            dest.writeString(this.bookingCurPointLng);
            dest.writeString(this.evaluateScore);
            dest.writeString(this.evaluateTag);
            dest.writeString(this.km);
            dest.writeString(this.leftTime);
            dest.writeString(this.bdLat);
            dest.writeString(this.bdLng);
            dest.writeString(this.posReportTime);
            dest.writeString(this.passengerNum);
            dest.writeString(this.startStationId);
            dest.writeString(this.endStationId);
            dest.writeString(this.status);
            dest.writeString(this.price);
        }
        /**
         * No-argument constructor, which Gson uses to create the object before filling its fields.
         */
        public OrderStatusData() {

        }

        /**
         * Reads the strings in the same sequence that `writeToParcel` writes them. Any field not
         * in that sequence keeps its Java default.
         */
        public OrderStatusData(Parcel in) {
            this.tipCode = in.readString();
            this.orderNo = in.readString();
            this.statusCode = in.readString();
            this.carPlate = in.readString();
            this.carModel = in.readString();
            this.driverPhone = in.readString();
            this.isOpenEvaluate = in.readString();
            this.bookingTime = in.readString();
            this.cityId = in.readString();
            this.cityName = in.readString();
            this.bookingUserPhone = in.readString();
            this.riderName = in.readString();
            this.riderPhone = in.readString();
            this.bookingStartAddr = in.readString();
            this.bookingStartPointLat = in.readString();
            this.bookingStartPointLng = in.readString();
            this.bookingEndAddr = in.readString();
            this.bookingEndPointLat = in.readString();
            this.bookingEndPointLng = in.readString();
            this.bookingCurAddr = in.readString();
            this.bookingCurPointLat = in.readString();
            this.bookingCurPointLng = in.readString();
            this.evaluateScore = in.readString();
            this.evaluateTag = in.readString();
            this.km = in.readString();
            this.leftTime = in.readString();
            this.bdLat = in.readString();
            this.bdLng = in.readString();
            this.posReportTime = in.readString();
            this.passengerNum = in.readString();
            this.startStationId = in.readString();
            this.endStationId = in.readString();
            this.status = in.readString();
            this.price = in.readString();
        }
    }
}
