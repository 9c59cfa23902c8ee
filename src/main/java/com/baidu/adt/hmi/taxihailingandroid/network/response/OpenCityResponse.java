package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response for getOpenCity: the names of the cities where the service runs.
 */
public class OpenCityResponse extends BaseResponse {
    /**
     * Null when the server sends no data.
     */
    @SerializedName("data")
    public ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }
}
