package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response for getPlanningPath: distance and duration between two points, as the server writes
 * them.
 */
public class PlanningPathResponse extends BaseResponse {
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Kept as strings: units and format are the server's, and nothing here converts them.
         */
        @SerializedName("distance")
        public String distance;
        @SerializedName("duration")
        public String duration;

        public String getDistance() {
            return distance;
        }

        public String getDuration() {
            return duration;
        }
    }
}
