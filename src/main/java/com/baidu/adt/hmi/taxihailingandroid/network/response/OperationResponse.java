/*
 * Parses the getOpList reply into a list of Operation entries, each holding id, name, image
 * address, link, time and description strings.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

import com.baidu.adt.hmi.taxihailingandroid.utils.CollectionUtils;

import java.util.List;

public class OperationResponse extends BaseResponse {
    @SerializedName("data")
    public List<Operation> data;

    /**
     * Emptiness is decided by passing the data list to CollectionUtils.isEmpty.
     */
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(data);
    }

    public static class Operation {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("image_address")
        public String imgUrl;
        @SerializedName("url")
        public String url;
        @SerializedName("add_time")
        public String time;
        @SerializedName("description")
        public String desc;
        public int localImg;
    }
}
