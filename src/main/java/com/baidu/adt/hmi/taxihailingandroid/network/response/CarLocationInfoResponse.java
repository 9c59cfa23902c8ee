/*
 * Carries the position that RestService.getCarPostion returns: latitude and longitude as strings
 * from bd_lat and bd_lng, a heading angle and the plate. The two toString methods nest, so
 * printing the response prints its Data too.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

public class CarLocationInfoResponse extends BaseResponse {
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Concatenating data calls Data.toString, and a missing data prints as data=null.
     */
    @Override
    public String toString() {
        return "CarLocationInfoResponse{" +
                "data=" + data +
                '}';
    }

    public static class Data {
        @SerializedName("bd_lat")
        public String bdLat;
        @SerializedName("bd_lng")
        public String bdLng;
        public String angle;
        @SerializedName("car_plate")
        public String carPlate;

        public String getAngle() {
            return angle;
        }

        public String getBdLat() {
            return bdLat;
        }

        public String getBdLng() {
            return bdLng;
        }

        public String getCarPlate() {
            return carPlate;
        }

        public void setAngle(String angle) {
            this.angle = angle;
        }

        public void setBdLat(String bdLat) {
            this.bdLat = bdLat;
        }

        public void setBdLng(String bdLng) {
            this.bdLng = bdLng;
        }

        public void setCarPlate(String carPlate) {
            this.carPlate = carPlate;
        }

        /**
         * Leaves out angle. An unfilled Data prints as Data{carPlate='null', bdLat='null',
         * bdLng='null'}.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "carPlate='" + carPlate + '\'' +
                    ", bdLat='" + bdLat + '\'' +
                    ", bdLng='" + bdLng + '\'' +
                    '}';
        }
    }
}
