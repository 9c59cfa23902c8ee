/*
 * Gson model for a BaseResponse whose "data" object carries two strings, a key and a sign.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule;

import com.google.gson.annotations.SerializedName;

import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;

public class UserSignModel extends BaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("key")
        public String key;
        @SerializedName("sign")
        public String sign;
    }
}
