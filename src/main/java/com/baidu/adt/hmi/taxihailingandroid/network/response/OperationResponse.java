package com.baidu.adt.hmi.taxihailingandroid.network.response;

import b.b.b.x.c_2;

import com.baidu.adt.hmi.taxihailingandroid.utils.CollectionUtils;

import java.util.List;

/**
 * Response for getOpList, the carousel entries.
 */
public class OperationResponse extends BaseResponse {
    @c_2("data")
    public List<Operation> data;

    /**
     * Delegates to CollectionUtils, so callers can check this one method instead of testing data
     * for an empty list themselves.
     */
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(data);
    }

    public static class Operation {
        @c_2("id")
        public String id;
        @c_2("name")
        public String name;
        @c_2("image_address")
        public String imgUrl;
        @c_2("url")
        public String url;
        @c_2("add_time")
        public String time;
        @c_2("description")
        public String desc;
        /**
         * Not mapped from JSON, so it is filled in locally and stays 0 when parsed from the
         * server.
         */
        public int localImg;
    }
}
