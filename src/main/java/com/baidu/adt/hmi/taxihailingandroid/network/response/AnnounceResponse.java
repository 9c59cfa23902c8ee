package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response for getAnnounce: the announcement in effect, shown when state is 1.
 */
public class AnnounceResponse extends BaseResponse {
    /**
     * Gson leaves data null when the server omits it.
     */
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("content")
        public String content;
        /**
         * An absent state parses as 0, which is not 1, so nothing is shown.
         */
        @SerializedName("state")
        public int state;
    }
}
