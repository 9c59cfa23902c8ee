package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response for getFaceStatus: status 1 means face boarding is on, 0 that it is off.
 */
public class FaceStatusResponse extends BaseResponse {
    @SerializedName("data")
    public Data data;

    public static class Data {
        /**
         * An absent status parses as 0, the same as off.
         */
        @SerializedName("status")
        public int status;

        public int getStatus() {
            return status;
        }
    }
}
