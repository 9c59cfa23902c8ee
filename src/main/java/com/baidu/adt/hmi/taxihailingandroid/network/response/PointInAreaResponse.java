package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response for pointInArea: status "0" means the point lies inside a service area.
 */
public class PointInAreaResponse extends BaseResponse {
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Compared as the string "0"; any other value or null means the point is not inside.
         */
        @SerializedName("status")
        public String status;

        public String getStatus() {
            return status;
        }
    }
}
