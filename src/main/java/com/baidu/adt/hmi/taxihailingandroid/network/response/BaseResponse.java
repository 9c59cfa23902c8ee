package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every response carries: code 0 is success; 401 and 404 mean the login is no longer valid.
 */
public class BaseResponse {
    /**
     * An absent code parses as 0 with Gson, which reads as success.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
